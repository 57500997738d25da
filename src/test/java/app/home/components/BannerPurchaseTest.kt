/*
 * Checks that with no billing shadows configured, a subscription purchase started from the home
 * banner, or called directly, ends without payment. The member's first page of records stays empty
 * and the VIP state stays standard.
 */
package app.home.components

import android.app.Application
import android.os.Looper
import app.billing.PurchaseGraph
import app.billing.product.ProductRepository
import app.billing.product.PurchaseResult
import app.billing.product.SubscriptionPurchase
import app.billing.product.UserVipState
import app.billing.products.ProductCatalog
import app.logging.ChannelResolver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerPurchaseTest {

    private val stub = StubServer().start()
    private val graph = PurchaseGraph(stub)

    @After
    fun tearDown() = graph.close()

    @Test
    fun aPlayPurchaseWithoutPlayEndsUnpaid() {
        graph.member("fay@example.com")
        val subscriptions = SubscriptionPurchase(graph.accounts, graph.membership, graph.payments, ChannelResolver(graph.app))
        val banner = BannerPurchaseViewModel(graph.cache, ProductRepository(graph.payments), subscriptions)

        banner.purchase()
        // Runs what the banner's purchase posted to the main looper before its loading flag is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(banner.isLoading)

        // The direct call returns the result the banner path does not expose.
        val result = runBlocking { subscriptions.purchase(ProductCatalog.subscriptionPlans()[1], "home_banner", null) }
        // The result's text is the failure message, so an unexpected result shows what it was.
        assertTrue(result.toString(), result is PurchaseResult.Error)
        assertTrue(runBlocking { graph.accounts.listPage(1) }.dataOrNull?.data.isNullOrEmpty())
        assertEquals(UserVipState.MemberStandardState, runBlocking { graph.vip.vipInfoFlow.first() }.state)
    }
}
