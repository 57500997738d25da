package app.home.ui

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.billing.product.ConfigRefresher
import app.logging.AssetLoader
import app.settleMainLooper
import app.showScreen
import com.fennovia.data.repository.LocalRepository
import com.google.gson.Gson
import membership.ConfigDataStore
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FaqScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = settleMainLooper()

    @Test
    fun theFaqListsTheEntriesOfItsAsset() {
        // Renders FAQScreenRoute with a LocalListViewModel that reads its entries from an app
        // asset. The test passes once a known question appears.
        val app = RuntimeEnvironment.getApplication()
        val viewModel = LocalListViewModel(app, LocalRepository(AssetLoader(app, Gson())), ConfigRefresher(ConfigDataStore(app)))
        showScreen {
            FAQScreenRoute(onBack = {}, viewModel = viewModel)
        }
        // Polls the semantics tree for up to 5 s, as the entries load asynchronously.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("What are points?")).fetchSemanticsNodes().isNotEmpty() }
    }
}
