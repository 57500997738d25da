/*
 * Runs a Google Play subscription purchase from a ProductBean and reports the outcome as a
 * PurchaseResult. purchase reads the product's plan id, name, currency and price, then hands them
 * to runPurchase together with a local offer-token resolver built on selectOfferDetails.
 * runPurchase first makes sure a user or guest session exists, then creates an order through
 * PaymentRepository and polls its confirmation. On confirmation it records revenue and purchase
 * analytics. Each failure path logs an analytics event and maps to Cancelled, ConfirmFailed or
 * Error.
 */
package app.billing.product

import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.analytics.AnalyticsTracker
import app.analytics.AnalyticsTracker as RevenueTracker
import app.error.OrderNumberException
import app.error.PurchaseException
import app.logging.ChannelResolver
import com.android.billingclient.api.ProductDetails
import com.ellerix.membership.api.bean.GooglePurchaseBean
import com.ellerix.membership.api.bean.GuestInfoBean
import com.ellerix.membership.repository.ConfirmGooglePurchaseResult
import com.ellerix.membership.repository.PaymentRepository
import com.fennovia.data.model.ProductBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import javax.inject.Inject

// Handles Google Play subscription purchases: guest login, order creation and confirmation.
class SubscriptionPurchase @Inject internal constructor(
    private val account: AccountRepository,
    private val guest: MembershipClient,
    private val cart: PaymentRepository,
    private val tracker: ChannelResolver
) {
    suspend fun purchase(productBean: ProductBean, action: String?, label: String?): PurchaseResult {
        val planUid = productBean.skuId
        val bundleId = resolveBasePlanId(productBean.skuId)
        val skuId = productBean.skuName
        val code = productBean.currencyCode
        // A missing price becomes 0f, so revenue events still fire with zero rather than failing.
        val amount = productBean.actualPriceAmount ?: 0f

        // Yields an empty string when offers is null or nothing is selected; otherwise the chosen
        // offer's token, preferring base plans like "r12" and offer ids like "f3".
        fun resolveOfferToken(offers: List<ProductDetails.SubscriptionOfferDetails>?): String =
            offers?.let { selectOfferDetails(it, REGULAR_PLAN_REGEX, FREE_OFFER_REGEX) }?.offerToken ?: ""

        return runPurchase(
            productBean = productBean,
            planUid = planUid,
            skuId = skuId,
            bundleId = bundleId,
            code = code,
            amount = amount,
            action = action,
            label = label,
            resolveOfferToken = ::resolveOfferToken
        )
    }

    // Keeps the offers whose base plan id matches the first pattern, then prefers the one whose
    // offer id matches the second; falls back to the first kept offer, then to the first offer.
    fun selectOfferDetails(
        offers: List<ProductDetails.SubscriptionOfferDetails>,
        basePlanPattern: String?,
        offerIdPattern: String?
    ): ProductDetails.SubscriptionOfferDetails? {
        // A null or blank pattern keeps every offer; Regex.matches must cover the whole id, so
        // "xr1" is rejected by "^r\d+$".
        val basePlanMatches = offers.filter { offer ->
            basePlanPattern.isNullOrBlank() || Regex(basePlanPattern).matches(offer.basePlanId)
        }
        if (offerIdPattern.isNullOrBlank()) {
            return basePlanMatches.firstOrNull() ?: offers.firstOrNull()
        }
        // A null offer id is tested as an empty string. Example: offers A(base "m1"), B(base "r2",
        // no offer id), C(base "r2", offer "f3") keep B and C and return C; without C, B is
        // returned; with neither, A.
        return basePlanMatches.firstOrNull { offer -> Regex(offerIdPattern).matches(offer.offerId ?: "") }
            ?: basePlanMatches.firstOrNull()
            ?: offers.firstOrNull()
    }

    suspend fun runPurchase(
        productBean: ProductBean,
        planUid: String,
        skuId: String?,
        bundleId: String?,
        code: String,
        amount: Float,
        action: String?,
        label: String?,
        resolveOfferToken: (List<ProductDetails.SubscriptionOfferDetails>?) -> String
    ): PurchaseResult {
        // A guest is needed only when no user is signed in; a signed-in user skips straight to
        // order creation.
        if (account.userFlow.first() == null) {
            var guestInfo: GuestInfoBean? = guest.guestFlow().first()
            if (guestInfo == null) {
                // Binds a new guest with the resolved channel when no stored guest exists.
                guestInfo = guest.bindGuest(tracker.resolve())
            }
            // Stops before any order is created when both the stored lookup and binding give no
            // guest.
            if (guestInfo == null) {
                AnalyticsTracker.logEvent("Buy", "subscribe_fail", "failed-guest")
                return PurchaseResult.Error(Exception("Guest login error"))
            }
        }

        return try {
            val attributionSource = tracker.resolveSource()
            val secondarySource = tracker.resolveSource()
            // The resolver is passed through so the repository can pick the offer token once it
            // has the product's offers.
            val purchaseBean: GooglePurchaseBean = cart.createOrderAfterLogin(
                planUid,
                bundleId,
                code,
                true,
                resolveOfferToken,
                attributionSource,
                secondarySource
            )

            var confirmStatus: ConfirmGooglePurchaseResult
            // Repeats the confirmation call every 1000 ms for as long as the result is Accepted;
            // the first other result ends the loop.
            while (true) {
                confirmStatus = cart.confirmGooglePurchase(purchaseBean)
                if (confirmStatus !is ConfirmGooglePurchaseResult.Accepted) {
                    break
                }
                delay(1000L)
            }

            // Every result other than Confirmation, whatever its type, is reported as
            // ConfirmFailed.
            if (confirmStatus !is ConfirmGooglePurchaseResult.Confirmation) {
                AnalyticsTracker.logEvent("Buy", "subscribe_fail", "confirm_failed")
                return PurchaseResult.ConfirmFailed
            }

            // Sub-products get an extra revenue event before the general one, both with price
            // defaulting to 0.0.
            if (productBean.isSubProduct) {
                RevenueTracker.trackSubProduct(productBean.skuName, productBean.actualPriceAmount?.toDouble() ?: 0.0, productBean.currencyCode)
            }
            RevenueTracker.trackProduct(productBean.skuName, productBean.actualPriceAmount?.toDouble() ?: 0.0, productBean.currencyCode)
            AnalyticsTracker.track("Buy", Pair("label", label), Pair("action", action), Pair(CATEGORY, productBean.skuName))
            // Reports the order number from the created order as the transaction id, with the
            // price both as the Float revenue and as a Double value.
            AnalyticsTracker.track("purchase",
                "product_name" to (skuId ?: ""),
                CURRENCY to code,
                "transaction_id" to purchaseBean.orderNo,
                "product_revenue" to amount,
                "value" to amount.toDouble(),
                SOURCE to action
            )
            PurchaseResult.Success
        } catch (e: PurchaseException) {
            // Catch order matters: the two specific exceptions must precede the general Exception,
            // or they would be logged as plain subscribe failures.
            AnalyticsTracker.logCancel("Buy", "buy_cancel")
            PurchaseResult.Cancelled
        } catch (e: OrderNumberException) {
            AnalyticsTracker.logEvent("Buy", "icart_subscribe_fail", e.message)
            PurchaseResult.Error(e)
        } catch (e: Exception) {
            AnalyticsTracker.logEvent("Buy", "subscribe_fail", e.message)
            PurchaseResult.Error(e)
        }
    }

    fun resolveBasePlanId(skuId: String): String? {
        return null
    }

    private companion object {
        const val SOURCE = "source"
        const val REGULAR_PLAN_REGEX = "^r\\d+$"
        const val FREE_OFFER_REGEX = "^f\\d+$"
        val CATEGORY = "category"
        val CURRENCY = "currency"
    }
}
