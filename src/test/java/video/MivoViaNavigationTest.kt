/*
 * Hosts the creation hub's graph in a Robolectric BaseActivity, under a NavHost that starts on an
 * empty FAQ screen. For each nav helper in turn it pops back to that screen, calls the helper and
 * checks which of the five tool titles are shown. A stub server, started as the test class is
 * built, has its address set as the base URL property and is closed after the test.
 */
package video

import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.BaseActivity
import app.image2.LocalNavController
import app.net.NetworkSettings
import app.settleMainLooper
import com.fennovia.home.nav.FAQRoute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** The creation hub's graph as the app's Hilt graph builds it, opened through each nav helper. */
@RunWith(RobolectricTestRunner::class)
class MivoViaNavigationTest {

    private val stub = StubServer().start().also { System.setProperty(NetworkSettings.BASE_URL_PROPERTY, it.baseUrl) }

    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() {
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    @Test
    fun eachNavHelperOpensTheHubOnTheTabOfItsTool() {
        val titles = listOf("Image to Video", "AI Effects", "Extend Video", "AI Avatar", "Text to Video")
        // navToFaceSwap is expected to land on the Image to Video tab, so two helpers share one
        // title.
        val helpers = listOf<Pair<(NavController) -> Unit, String>>(
            { n: NavController -> n.navToImageToVideo() } to "Image to Video",
            { n: NavController -> n.navToFaceSwap(swapFaceHistoryId = "7") } to "Image to Video",
            { n: NavController -> n.navToAIEffectToVideo() } to "AI Effects",
            { n: NavController -> n.navToExtendVideo() } to "Extend Video",
            { n: NavController -> n.navToLipSyncToVideo() } to "AI Avatar",
            { n: NavController -> n.navToTextToVideo() } to "Text to Video",
        )
        lateinit var nav: NavHostController
        Robolectric.buildActivity(BaseActivity::class.java).setup().get().setContent {
            nav = rememberNavController()
            // Provided so composables inside the graph read this same controller, the one the
            // helpers navigate.
            CompositionLocalProvider(LocalNavController provides nav) {
                NavHost(nav, startDestination = FAQRoute) {
                    composable<FAQRoute> {}
                    // Every callback is a no-op; only the graph's destinations matter to this
                    // test.
                    mivoViaGraph({}, {}, {}, { _, _ -> }, {}, { _, _ -> }, {}, {}, {}, {})
                }
            }
        }

        for ((open, title) in helpers) {
            // Each helper is called from outside the hub, as the home screens call them.
            rule.runOnUiThread { nav.popBackStack(FAQRoute, false); open(nav) }
            rule.waitForIdle()
            // Keeps only the titles with at least one node on screen and joins them with ", ", so
            // the check passes only when the helper's title is the one shown among the five. A
            // second visible title, say "AI Effects" beside "Extend Video", gives "AI Effects,
            // Extend Video" and fails.
            assertEquals(title, titles.filter { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }.joinToString())
        }
    }
}
