package account.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.billing.PurchaseGraph
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class ProductScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = StubServer().start()
    private val graph = PurchaseGraph(stub)

    @After
    fun tearDown() = graph.close()

    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aGuestIsOfferedThePlansAndASubscribedMemberTheTopUps() {
        graph.guest()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            productRoute(
                remember { graph.upgradeViewModel("Vip") }, remember { RetentionViewModel(graph.cache) },
                onBack = {}, onEula = {}, onPrivacyPolicy = {}, onAutoRenewalAgreement = {}
            )
        }
        rule.waitUntil(10_000) { shown("\$89.99 a year") }
        assertTrue(shown("\$14.99/mo"))

        graph.member("dan@example.com")
        graph.paid("dan@example.com", "sku_id" to "6014038")
        graph.await { graph.vip.refresh() }
        rule.waitUntil(10_000) { shown("\$18.99") && shown("\$24.99") }
        assertTrue(shown("Top up"))
    }
}
