package app.analytics

import com.fennovia.data.model.ProductBean
import logging.LogUtils

/**
 * The app's analytics events. No analytics service is configured, so each event is recorded as
 * one line of the app log under the "Analytics" tag: the event name, then its parameters.
 */
object AnalyticsTracker {

    private val logger = LogUtils.tag("Analytics")

    private fun record(event: String, params: List<Pair<String, Any?>>) {
        val line = params.filter { it.second != null }.joinToString(", ") { "${it.first}=${it.second}" }
        logger.log("$event {$line}")
    }

    fun logEvent(category: String, action: String, label: String? = null) =
        record(category, listOf("action" to action, "label" to label))

    fun logEventLabel(category: String, action: String, label: String?) = logEvent(category, action, label)

    fun logEventWithValue(category: String, action: String, value: String?) =
        record(category, listOf("action" to action, "value" to value))

    fun logCancel(category: String, action: String) = logEvent(category, action, "cancel")

    fun trackEvent(category: String, action: String, label: String? = null) = logEvent(category, action, label)

    fun trackStep(category: String, step: String) = logEvent(category, step)

    /** Pairs are named parameters; other values are the action and the label, in that order. */
    fun track(category: String, vararg values: Any?) {
        var plain = 0
        val params = values.map { value ->
            if (value is Pair<*, *>) "${value.first}" to value.second
            else listOf("action", "label").getOrElse(plain++) { "value$it" } to value
        }
        record(category, params)
    }

    fun trackPurchase(eventName: String, vararg params: Pair<String, Any?>) = record(eventName, params.toList())

    fun trackProduct(skuName: String?, amount: Double, currency: String?) =
        record("revenue", listOf("product_name" to skuName, "value" to amount, "currency" to currency))

    fun trackSubProduct(skuName: String?, amount: Double, currency: String?) =
        record("sub_revenue", listOf("product_name" to skuName, "value" to amount, "currency" to currency))

    fun trackSubscription(skuName: String?, amount: Double, currency: String?) =
        record("subscribe", listOf("product_name" to skuName, "value" to amount, "currency" to currency))

    fun trackValue(skuName: String?, amount: Double, currency: String?) =
        record("purchase_value", listOf("product_name" to skuName, "value" to amount, "currency" to currency))

    /** A tap on a product of the purchase page. */
    fun trackProductPurchase(product: ProductBean) =
        record("Buy", listOf("action" to "select_product", "product_name" to product.skuName, "sku" to product.skuId))
}
