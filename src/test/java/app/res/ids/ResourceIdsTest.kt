/*
 * Checks that resource references resolve under Robolectric, taken from two sources. One source is
 * the R.string, R.drawable and R.raw names found by scanning the main sources. The other is the
 * int fields of the listed id holder classes. Both go through assertResolves, which looks up each
 * id's type name and loads the resource the way that type is read.
 */
package app.res.ids

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourceIdsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Each holder's public fields, inherited ones included, are read with getInt(null). A field
     * that is not a static int would make that call throw.
     */
    private val holders = listOf(
        StringIds::class.java, DrawableIds::class.java, MiscResourceIds::class.java,
        resources.StringResources::class.java, resources.ImageResources::class.java,
        res.IconRes::class.java, res.StringRes::class.java, res.Drawables::class.java, res.PlayerLayouts::class.java,
        account.res.AccountStrings::class.java, guide.GuideIds::class.java, strings.CommonStrings::class.java,
        app.res.common.CommonStringIds::class.java, app.res.common.CommonDrawableIds::class.java,
        app.res.common.CommonDrawables::class.java, app.res.common.CommonStrings::class.java,
        app.res.images.DrawableIds::class.java, app.res.strings.Strings::class.java,
        app.res.Icons::class.java, app.res.Strings::class.java, app.res.Dict::class.java,
        app.home.res.HomeStringIds::class.java, app.home.res.HomeDrawableIds::class.java,
        app.common.res.ids.CommonStringIds::class.java,
    )

    private fun assertResolves(id: Int, what: String) {
        val res = context.resources
        // An id the resources do not know makes getResourceTypeName throw. A known id of a type
        // other than these four gives false, and the assert message then names the reference.
        val ok = when (res.getResourceTypeName(id)) {
            "string" -> res.getString(id).isNotBlank()
            "drawable" -> ResourcesCompat.getDrawable(res, id, null) != null
            "raw" -> res.openRawResource(id).use { it.read() != -1 }
            "layout" -> res.getLayout(id).use { true }
            else -> false
        }
        assertTrue("$what does not resolve", ok)
    }

    @Test
    fun everyStringAndDrawableTheCodeNamesResolves() {
        // \w*R matches any identifier ending in R before the dot. The pairs are put into a set, so
        // a name used in many files is checked once.
        val named = Regex("""\b\w*R\.(string|drawable|raw)\.(\w+)""")
        // The path is relative, so the test must run with the module directory as its working
        // directory.
        val refs = File("src/main/java").walk().filter { it.extension == "kt" || it.extension == "java" }
            .flatMap { named.findAll(it.readText()).map { m -> m.groupValues[1] to m.groupValues[2] } }.toSet()
        // The floor of 250 makes the test fail when the scan finds too few references, for example
        // when the source path does not resolve.
        assertTrue(refs.size > 250)
        for ((type, name) in refs) {
            val id = Class.forName("com.fennovia.litvideo.R\$$type").getField(name).getInt(null)
            assertResolves(id, "R.$type.$name")
        }
        for (holder in holders) {
            // The numeric fields (string_7f13…, drawable_7f08…) keep the ids of another build.
            for (field in holder.fields.filterNot { it.name.matches(Regex("(string|drawable)_7f\\w+|miscResource")) }) {
                assertResolves(field.getInt(null), "${holder.name}.${field.name}")
            }
        }
    }
}
