/*
 * Exercises the product screen over a PurchaseGraph built on a StubServer. It checks which price
 * cards a guest and a paying member see. It follows the web checkout from the buy button through
 * CartBrowserScreen and the JavaScript bridge back to a refreshed membership state. It also checks
 * the rule deciding when the original prices show. Each test sets the account state on the graph,
 * composes productRoute with view models taken from the graph, and waits on visible text; tearDown
 * closes the graph.
 */
package account.ui

import android.app.Application
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import app.billing.PurchaseGraph
import app.billing.product.UserVipState
import app.showScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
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

    private fun text(id: Int) = graph.app.getString(id)
    /**
     * substring = true lets a price match inside a longer label; the Boolean result makes it
     * usable inside waitUntil.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aGuestIsOfferedThePlansAndASubscribedMemberTheTopUps() {
        graph.guest()
        showScreen {
            productRoute(
                remember { graph.upgradeViewModel("Vip") }, remember { RetentionViewModel(graph.cache) },
                onBack = {}, onEula = {}, onPrivacyPolicy = {}, onAutoRenewalAgreement = {}
            )
        }
        rule.waitUntil(10_000) { shown("\$89.99 a year") }
        assertTrue(shown("\$14.99/mo"))

        // The composition stays on screen. Once the account is recorded as paid and the membership
        // refreshed, the same screen is expected to switch from the plans to the top-up prices.
        graph.member("dan@example.com")
        graph.paid("dan@example.com", "sku_id" to "6014038")
        graph.await { graph.vip.refresh() }
        rule.waitUntil(10_000) { shown("\$18.99") && shown("\$24.99") }
        assertTrue(shown("Top up"))
    }

    @Test
    fun theWebCheckoutLoadsTheCartForTheAccountAndItsFinishReloadsThePermissions() {
        val email = "eve@example.com"
        graph.member(email)
        // Compose state, so the collector's assignment recomposes the content from productRoute to
        // CartBrowserScreen; subscribed is a plain flag, read only by the polling wait.
        var cartUrl by mutableStateOf<String?>(null)
        var subscribed = false
        val upgrade = graph.upgradeViewModel("Vip")
        val activity = showScreen {
            // Each cart page the membership client opens becomes the cart browser route, as in MainActivity.
            LaunchedEffect(Unit) { graph.cart.incoming.collect { cartUrl = it } }
            LaunchedEffect(Unit) { upgrade.events.collect { subscribed = true } }
            cartUrl?.let { CartBrowserScreen(it, navBack = {}, viewModel = remember { CartBrowserViewModel(graph.cart) }) }
                ?: productRoute(upgrade, remember { RetentionViewModel(graph.cache) },
                    onBack = {}, onEula = {}, onPrivacyPolicy = {}, onAutoRenewalAgreement = {})
        }
        rule.waitUntil(10_000) { shown(text(common.R.string.buy_now)) }
        // A member taken for a subscriber (an earlier test's usage stays cached in this process) opens on the top-ups.
        if (shown(text(account.R.string.tab_subscribe))) rule.onNode(hasText(text(account.R.string.tab_subscribe)) and hasClickAction()).performClick()
        rule.waitUntil(10_000) { shown("\$89.99 a year") }
        rule.onNode(hasText(text(common.R.string.buy_now)) and hasClickAction()).performClick()
        // The cart URL arrives through a LaunchedEffect collector, so the main looper is idled on
        // each check. waitForIdle then lets the WebView compose before the view tree is searched.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); cartUrl != null }
        rule.waitForIdle()

        // Walks the view tree level by level: each step takes the children of every ViewGroup of
        // the level before, and ifEmpty ends the sequence at the leaves. single fails unless
        // exactly one WebView exists.
        val web = generateSequence(listOf<View>(activity.window.decorView)) { views ->
            views.filterIsInstance<ViewGroup>().flatMap { group -> (0 until group.childCount).map(group::getChildAt) }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().single()
        val loaded = shadowOf(web).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith(stub.baseUrl + "/cart/add?id=") && loaded.contains("&uc_signal=") && loaded.contains("&currency=USD"))

        // The payment is recorded for the id read from the cart URL. The finish call then goes
        // through the bridge registered as JSKit, with the address Base64-encoded without line
        // breaks. The upgrade view model's event sets subscribed.
        graph.paid(email, "sku_id" to loaded.toHttpUrl().queryParameter("id")!!)
        (shadowOf(web).getJavascriptInterface("JSKit") as MembershipJsBridge)
            .purchaseFinish(Base64.encodeToString(email.toByteArray(), Base64.NO_WRAP))
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); subscribed }
        assertEquals(UserVipState.MemberVipState, runBlocking { graph.vip.vipInfoFlow.first() }.state)
    }

    @Test
    fun theOriginalPlansShowOnlyMoreThanTenMinutesAfterAnOfferSeenToday() {
        graph.guest()
        graph.await { graph.vip.refresh() }
        val upgrade = graph.upgradeViewModel("Vip")
        // Stores the time the offer was seen, then asks the view model; each call overwrites what
        // the one before stored.
        fun original(seen: Long) = runBlocking { graph.cache.saveLongValue(seen); upgrade.shouldShowOriginalPrice() }
        // Local time is set to about noon, so that minutes ago stay today and a day ago is yesterday.
        val zone = TimeZone.getDefault()
        // At 09 UTC this formats 12 − 9 as GMT+03:00; at 23 UTC it gives GMT-11:00 and at 00 UTC
        // GMT+12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - ZonedDateTime.now(ZoneOffset.UTC).hour)))
        try {
            val now = System.currentTimeMillis()
            // Never seen (0) and one minute ago hide the original prices, eleven minutes ago shows
            // them, and a day ago hides them again.
            assertFalse(original(0))
            assertFalse(original(now - 60_000))
            assertTrue(original(now - 11 * 60_000))
            assertFalse(original(now - 24 * 3_600_000))
        } finally {
            // Restored in finally, because the default zone is process-wide.
            TimeZone.setDefault(zone)
        }
    }
}
