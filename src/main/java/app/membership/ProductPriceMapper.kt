/*
 * Turns Play Billing ProductDetails into a price in whole currency units plus a currency code.
 * Prices are converted from micros by dividing by 1,000,000.
 */
package app.membership

import com.android.billingclient.api.ProductDetails

internal object ProductPriceMapper {

    fun resolvePrice(
        product: ProductDetails,
        selector: ((List<ProductDetails.SubscriptionOfferDetails>?) -> String?)?,
    ): Pair<Double, String> {
        // One-time products use their single offer. For example, 4990000 micros gives 4.99.
        product.oneTimePurchaseOfferDetails?.let {
            return (it.priceAmountMicros / 1000000.0) to
                it.priceCurrencyCode
        }
        // Any exception, such as findPricingPhase calling first() on an empty list, yields 0.0
        // paired with "USA".
        return try {
            val offerToken = selector?.invoke(product.subscriptionOfferDetails)
            // A null or unmatched token falls back to the first offer.
            val offer = product.subscriptionOfferDetails
                ?.firstOrNull { it.offerToken == offerToken }
                ?: product.subscriptionOfferDetails?.firstOrNull()
            // Prefer the finite recurring phase, then the infinite recurring one
            val phase = offer?.findPricingPhase(ProductDetails.RecurrenceMode.FINITE_RECURRING)
                ?: offer?.findPricingPhase(ProductDetails.RecurrenceMode.INFINITE_RECURRING)
            ((phase?.priceAmountMicros ?: 0L) / 1000000.0) to
                (phase?.priceCurrencyCode ?: "USA")
        } catch (e: Exception) {
            0.0 to "USA"
        }
    }

    /**
     * When no phase has the requested mode, the first phase is returned. An empty list throws
     * NoSuchElementException.
     */
    private fun ProductDetails.SubscriptionOfferDetails.findPricingPhase(
        recurrenceMode: Int,
    ): ProductDetails.PricingPhase {
        val phases = pricingPhases.pricingPhaseList
        return phases.firstOrNull { it.recurrenceMode == recurrenceMode } ?: phases.first()
    }
}
