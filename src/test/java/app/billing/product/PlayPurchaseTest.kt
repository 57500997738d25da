/*
 * Tests SubscriptionPurchase with Play billing replaced through Robolectric shadows. PlayBilling
 * makes the billing client builder return the PlayStore object and captures the app's purchase
 * listener. PlayServices reports Play services as available. buy() signs up a member and runs the
 * purchase on a worker thread. Once launchBillingFlow is called, buy() reports the member's latest
 * order as paid under "gtoken" and hands the listener a purchase carrying the test's token. The
 * two tests differ only in whether that token matches the one reported paid.
 */
package app.billing.product

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import app.billing.PurchaseGraph
import app.billing.products.ProductCatalog
import app.logging.ChannelResolver
import com.android.billingclient.api.*
import com.google.android.gms.common.ConnectionResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import kotlin.concurrent.thread
import stubs.StubServer

/**
 * A Play subscription bought through the app's billing manager: Play's side is the stand-in below, which
 * hands the app's listener the purchase the test gives; the stand-in server decides whether it is paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [PlayBilling::class, PlayServices::class])
class PlayPurchaseTest {

    private val stub = StubServer().start()
    /**
     * The graph sets the network property and builds the clients on construction; tearDown's close
     * undoes that.
     */
    private val graph = PurchaseGraph(stub)
    private val email = "gus@example.com"

    @After
    fun tearDown() = graph.close()

    /** Buys the month plan while the store reports its order paid under "gtoken" and hands the app a purchase of [token]. */
    private fun buy(token: String): PurchaseResult {
        graph.member(email)
        Robolectric.buildActivity(ComponentActivity::class.java).setup() // the activity Play's sheet opens over
        // The plan at index 1 is bought; PlayStore.product is set to its sku so the details query
        // answers for exactly this plan.
        val plan = ProductCatalog.subscriptionPlans()[1]
        PlayStore.product = plan.skuId
        // PlayStore is a singleton object, so flags left by an earlier test are cleared before
        // this one starts.
        PlayStore.launched = false
        PlayStore.acknowledged = false
        val subscriptions = SubscriptionPurchase(graph.accounts, graph.membership, graph.payments, ChannelResolver(graph.app))
        var result: PurchaseResult? = null
        // The purchase suspends on billing callbacks and main-looper work, so it runs on its own
        // thread while this one drives the looper.
        val worker = thread { result = runBlocking { subscriptions.purchase(plan, "home_banner", null) } }
        var reported = false
        while (worker.isAlive) {
            // Once the sheet is up, the purchase is handed on until the app takes it: an update nobody waits for is dropped.
            if (PlayStore.launched) {
                // The member's most recent order on the stub supplies the order number to report
                // as paid.
                val order = stub.accounts.find(email)!!.orders.last()["order_no"] as String
                // The payment is reported once, while the purchase is re-sent on every round.
                if (!reported) graph.paid(email, "order_no" to order, "token" to "gtoken").also { reported = true }
                PlayStore.listener.onPurchasesUpdated(OK, listOf(Purchase(
                    """{"orderId":"GPA.1","productId":"${plan.skuId}","purchaseToken":"$token","autoRenewing":true,"acknowledged":false}""", "")))
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The worker has exited, so result holds what purchase returned.
        return result!!
    }

    @Test
    fun aPurchaseTheServerConfirmsCounts() {
        // The purchase token matches the "gtoken" reported paid, so the purchase succeeds, the
        // member becomes VIP and the purchase is acknowledged.
        assertEquals(PurchaseResult.Success, buy("gtoken"))
        assertEquals(UserVipState.MemberVipState, runBlocking { graph.vip.vipInfoFlow.first() }.state)
        assertTrue(PlayStore.acknowledged)
    }

    @Test
    fun aPurchaseTheServerRefusesStaysUnpaid() {
        // "made-up" differs from the reported "gtoken", so confirmation fails and the member stays
        // standard.
        assertEquals(PurchaseResult.ConfirmFailed, buy("made-up"))
        assertEquals(UserVipState.MemberStandardState, runBlocking { graph.vip.vipInfoFlow.first() }.state)
    }
}

/**
 * One shared OK result is returned by every PlayStore callback.
 */
private val OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

/** Google Play services, present. */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
class PlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

/** Builds the app's billing client as [PlayStore], keeping the purchase listener the app gives. */
@Implements(className = "com.android.billingclient.api.BillingClient\$Builder", isInAndroidSdk = false)
class PlayBilling {
    /**
     * Robolectric injects the real builder here, so setListener can return it and keep the app's
     * builder chain working.
     */
    @RealObject
    lateinit var builder: BillingClient.Builder

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder = builder.also { PlayStore.listener = listener }

    @Implementation
    fun build(): BillingClient = PlayStore
}

/**
 * Stand-in for Google Play's billing service: connects at once, lists [product] as a monthly
 * subscription, owns nothing, and answers a purchase only when the test hands [listener] one.
 */
object PlayStore : BillingClient() {
    /**
     * The product id the details query reports; empty until buy() sets it.
     */
    var product = ""
    /**
     * Set by launchBillingFlow; buy() waits for it before reporting payment and handing over the
     * purchase.
     */
    var launched = false
    var acknowledged = false
    /**
     * lateinit: any access before the app has built a billing client throws.
     */
    lateinit var listener: PurchasesUpdatedListener

    /**
     * Calls back synchronously with OK, so setup finishes inside startConnection.
     */
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(OK)
    override fun isReady() = true
    override fun getConnectionState() = BillingClient.ConnectionState.CONNECTED

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // A single monthly base plan, "r1", priced 9990000 micros, that is 9990000 / 1,000,000 =
        // 9.99 USD.
        val json = """{"productId":"$product","type":"subs","title":"Month","name":"Month","description":"",
            "skuDetailsToken":"d","subscriptionOfferDetails":[{"basePlanId":"r1","offerIdToken":"r1-offer","offerTags":[],
            "pricingPhases":[{"priceAmountMicros":9990000,"priceCurrencyCode":"USD","formattedPrice":"$9.99",
            "billingPeriod":"P1M","recurrenceMode":1,"billingCycleCount":0}]}]}"""
        // ProductDetails is built from the JSON through its declared String constructor, with
        // access enabled by reflection.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        listener.onProductDetailsResponse(OK, listOf(details.newInstance(json)))
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(OK, emptyList())

    /**
     * Only records the launch and answers OK; no purchase is delivered until the test calls the
     * listener.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = OK.also { launched = true }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Recorded for the success test, which asserts the app acknowledged the purchase.
        acknowledged = true
        listener.onAcknowledgePurchaseResponse(OK)
    }

    /**
     * Every unsupported call throws UnsupportedOperationException, so the app using one of them
     * fails the test at once.
     */
    override fun isFeatureSupported(feature: String) = unused()
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = unused()
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = unused()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unused()
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = unused()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = unused()
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = unused()
    override fun endConnection() = Unit
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = unused()
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = unused()
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = unused()
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = unused()
    @Deprecated("") override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = unused()
    @Deprecated("") override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = unused()
    @Deprecated("") override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unused()
    private fun unused(): Nothing = throw UnsupportedOperationException("not used by the app")
}
