/*
 * Turns Google Play product details, fetched through the payment repository's user service, into
 * ProductBean entries carrying display prices, numeric amounts, a per-unit price, currency, offer
 * token and billing period. Subscription products take a trial offer from a base plan matching v
 * plus digits and a main offer from a base plan matching r plus digits. For the main offer, an
 * offer ID of f plus digits is preferred. One-time products are queried as a pair of in-app IDs,
 * the SKU prefixed with "r" and with "v". The list path and the single-product path keep separate
 * in-memory caches.
 */
package app.billing.product

import android.util.Log
import com.android.billingclient.api.ProductDetails
import com.ellerix.membership.repository.PaymentRepository
import com.fennovia.data.model.ProductBean
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProductRepository @Inject internal constructor(
    internal val iCart: PaymentRepository
) {
    /**
     * Cache for loadProduct, returned for any skuId once non-null; a null result is stored too, so
     * the next call queries again.
     */
    private var lastProduct: ProductBean? = null
    /**
     * Holds the last complete loadProducts result and is replaced as a whole on each fetch.
     */
    private val cachedProducts = mutableListOf<ProductBean>()

    /**
     * Only the element at index 1 is read, by loadPairedProduct.
     */
    private val pairedSkuIds: List<String> = listOf("6014038", "6014040")
    private val upgradeSkuIds: List<String> = listOf("6014038", "6013668")
    /**
     * Inside loadProducts the parameter of the same name shadows this field; only loadProductList
     * passes it in.
     */
    private val lifetimeSkuIds: List<String> = listOf("6013266", "6013265")

    /** 加载周期订阅商品 */
    suspend fun loadPairedProduct(): ProductBean? = loadProduct(pairedSkuIds[1])

    /**
     * Subscription beans come first in the result, then one-time beans.
     */
    suspend fun loadProductList(): List<ProductBean> = loadProducts(upgradeSkuIds, lifetimeSkuIds)

    suspend fun loadProducts(subscriptionSkuIds: List<String>, lifetimeSkuIds: List<String>): List<ProductBean> {
        // The cache is reused only when it already holds every requested ID, e.g. a cache of
        // 6014038, 6013668, 6013266 and 6013265 satisfies loadProductList. An ID missing from the
        // store never enters the cache, so requests that include it always refetch.
        val hasCache = cachedProducts.map { it.skuId }
        if (hasCache.containsAll(subscriptionSkuIds) && hasCache.containsAll(lifetimeSkuIds)) return cachedProducts
        val products = mutableListOf<ProductBean>()
        // 周期订阅
        val subscriptionDetails = iCart.getUserService().querySubscriptionDetails(*subscriptionSkuIds.toTypedArray())
        // Output order follows subscriptionSkuIds; IDs the query did not return are skipped
        // without an entry.
        subscriptionSkuIds.forEach { skuId ->
            subscriptionDetails.firstOrNull { it.productId == skuId }?.let { details ->
                logProductDetails(details) // 输出日志
                // The patterns are anchored, so a base plan ID must be exactly v or r followed by
                // digits. With no match, selectOffer falls back to the product's first offer, so
                // both picks can be the same offer.
                val trialV = selectOffer(details, "^v\\d+$", null)
                val detailsV = selectOffer(details, "^r\\d+$", "^f\\d+$")
                // Takes the first finite-recurring phase (the introductory price), else the
                // offer's first phase; it is null only when there is no offer or the offer has no
                // phases.
                val trialPhase = trialV?.let { selectPricingPhase(it, ProductDetails.RecurrenceMode.FINITE_RECURRING) }
                var recurringPhase = detailsV?.let { selectPricingPhase(it, ProductDetails.RecurrenceMode.FINITE_RECURRING) }
                if (recurringPhase == null) detailsV?.let { recurringPhase = selectPricingPhase(it, ProductDetails.RecurrenceMode.INFINITE_RECURRING) }
                // Amounts divide micros by 1,000,000, e.g. 9,990,000 gives 9.99. Missing phases
                // give "$0" and 0f, and currencyCode comes from the trial phase, not the recurring
                // one.
                val bean = ProductBean(
                    isSubProduct = true,
                    skuId = skuId,
                    skuName = details.name,
                    virtualPrice = trialPhase?.formattedPrice ?: "$0",
                    virtualPriceAmount = trialPhase?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f,
                    actualPrice = recurringPhase?.formattedPrice ?: "$0",
                    actualPriceAmount = recurringPhase?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f,
                    actualDayPrice = formatUnitPrice(skuId, extractCurrencySymbol(recurringPhase?.formattedPrice ?: "$0"), recurringPhase?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f),
                    currencyCode = trialPhase?.priceCurrencyCode ?: "USD",
                    offerToken = detailsV?.offerToken,
                    billingPeriod = detailsV?.pricingPhases?.pricingPhaseList
                        ?.firstOrNull { it.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING }?.billingPeriod
                        ?: detailsV?.pricingPhases?.pricingPhaseList?.firstOrNull()?.billingPeriod
                )
                products.add(bean)
            }
        }
        // 终身订阅
        lifetimeSkuIds.forEach { skuId ->
            val list = iCart.getUserService().queryInAppProductDetails("r$skuId", "v$skuId")
            // Both the "v" and "r" products must come back, otherwise the SKU yields no bean; the
            // name and actual price come from "r", the virtual price from "v".
            val detailsV = list.firstOrNull { it.productId == "v$skuId" }
            val detailsR = list.firstOrNull { it.productId == "r$skuId" }
            if (detailsR != null && detailsV != null) {
                val bean = ProductBean(
                    isSubProduct = false,
                    skuId = skuId,
                    skuName = detailsR.name,
                    virtualPrice = detailsV.oneTimePurchaseOfferDetails?.formattedPrice ?: "0",
                    virtualPriceAmount = detailsV.oneTimePurchaseOfferDetails?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f,
                    actualPrice = detailsR.oneTimePurchaseOfferDetails?.formattedPrice ?: "$0",
                    actualPriceAmount = detailsR.oneTimePurchaseOfferDetails?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f,
                    actualDayPrice = formatUnitPrice(skuId, extractCurrencySymbol(detailsR.oneTimePurchaseOfferDetails?.formattedPrice ?: "$0"), detailsR.oneTimePurchaseOfferDetails?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f),
                    currencyCode = detailsR.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "USD",
                    offerToken = null,
                    billingPeriod = null
                )
                products.add(bean)
            }
        }
        // Reached only after every query has returned, so an exception above leaves the previous
        // cache untouched.
        cachedProducts.clear()
        cachedProducts.addAll(products)
        return products
    }

    private suspend fun loadProduct(skuId: String): ProductBean? {
        // The cache ignores skuId, so after one successful load every call returns that product.
        if (lastProduct != null) return lastProduct // 已有缓存时直接返回
        var result = iCart.getUserService().querySubscriptionDetails(skuId).firstOrNull { it.productId == skuId }?.let { details ->
            logProductDetails(details) // 输出日志
            val trialV = selectOffer(details, "^v\\d+$", null)
            val detailsV = selectOffer(details, "^r\\d+$", "^f\\d+$")
            val trialPhase = trialV?.let { selectPricingPhase(it, ProductDetails.RecurrenceMode.FINITE_RECURRING) }
            var recurringPhase = detailsV?.let { selectPricingPhase(it, ProductDetails.RecurrenceMode.FINITE_RECURRING) }
            if (recurringPhase == null) detailsV?.let { recurringPhase = selectPricingPhase(it, ProductDetails.RecurrenceMode.INFINITE_RECURRING) }
            ProductBean(
                isSubProduct = true,
                skuId = skuId,
                skuName = details.name,
                virtualPrice = trialPhase?.formattedPrice ?: "$0",
                virtualPriceAmount = trialPhase?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f,
                actualPrice = recurringPhase?.formattedPrice ?: "$0",
                actualPriceAmount = recurringPhase?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f,
                actualDayPrice = formatUnitPrice(skuId, extractCurrencySymbol(recurringPhase?.formattedPrice ?: "$0"), recurringPhase?.let { (it.priceAmountMicros.toFloat() / 1000000f) } ?: 0f),
                currencyCode = trialPhase?.priceCurrencyCode ?: "USD",
                offerToken = detailsV?.offerToken,
                billingPeriod = detailsV?.pricingPhases?.pricingPhaseList
                    ?.firstOrNull { it.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING }?.billingPeriod
                    ?: detailsV?.pricingPhases?.pricingPhaseList?.firstOrNull()?.billingPeriod
            )
        }
        lastProduct = result
        return result
    }

    /**
     * Divides the price by a per-SKU divisor, e.g. label "$" and 37.20 with divisor 372 gives
     * "$0.10". Locale.ENGLISH keeps a dot as the decimal separator.
     */
    private fun formatUnitPrice(skuId: String, unitLabel: String, oriPrice: Float): String {
        val unit = when(skuId) {
            "6014038",
            "6015172" -> 372
            "6013668",
            "6014844" -> 31
            else -> return "<$unitLabel" + "0.01"
        }
        return String.format(Locale.ENGLISH, unitLabel + "%.2f", oriPrice / unit)
    }

    private fun extractCurrencySymbol(priceString: String): String {
        return try {
            // 假设格式是 "US$29.99", "$29.99", "€29.99", "¥29.99"
            val regex = Regex("([^\\d.,]+)") // 匹配非数字、小数点和逗号的字符（通常是货币符号）
            // Takes the first run of characters other than digits, dot and comma. For example
            // "US$29.99" gives "US$", and "29,99 €" gives " €" with its space. A price made only
            // of digits gives the empty string.
            val matchResult = regex.find(priceString.trim())
            matchResult?.groups?.get(1)?.value ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 根据阶段类型选择价格阶段
     */
    private fun selectPricingPhase(offer: ProductDetails.SubscriptionOfferDetails, recurrenceMode: Int): ProductDetails.PricingPhase? {
        // An empty phase list makes this return null.
        val phases = offer.pricingPhases.pricingPhaseList
        // 优先查找指定类型的阶段
        val found = phases.firstOrNull { it.recurrenceMode == recurrenceMode }
        // 找不到则返回第一个阶段
        return found ?: phases.firstOrNull()
    }

    /**
     * Base plan and offer patterns are matched with containsMatchIn, and a null or blank pattern
     * disables that filter. The result is null only when the product has no subscription offers.
     */
    private fun selectOffer(
        details: ProductDetails,
        basePlanPattern: String?,
        offerPattern: String?
    ): ProductDetails.SubscriptionOfferDetails? {
        val all = details.subscriptionOfferDetails
        val filteredByPlan = all?.filter { offer ->
            basePlanPattern.isNullOrBlank() || basePlanPattern.toRegex().containsMatchIn(offer.basePlanId)
        }
        val offerRegex = offerPattern?.takeIf { it.isNotBlank() }?.toRegex()
        return when {
            // A null offer ID is matched as an empty string. Without a matching offer, this falls
            // back to the first offer in the filtered plans, then to the first offer overall.
            offerRegex != null ->
                filteredByPlan?.firstOrNull { offer ->
                    offerRegex.containsMatchIn(offer.offerId ?: "")
                } ?: filteredByPlan?.firstOrNull() ?: all?.firstOrNull()

            else -> filteredByPlan?.firstOrNull() ?: all?.firstOrNull()
        }
    }

    /**
     * Writes the product and each offer and pricing phase at info level under the tag "TAG", for
     * reading the store setup in logcat.
     */
    private fun logProductDetails(productDetails: ProductDetails) {
        Log.i("TAG", "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||")
        Log.i("TAG", "--商品详情:${productDetails.productId} ${productDetails.name},${productDetails.title},${productDetails.description}")
        productDetails.subscriptionOfferDetails?.forEach {
            Log.i("TAG", "----------------------------")
            Log.i("TAG", "${it.basePlanId} 优惠方案: ${it.offerId}  ")
            Log.i("TAG", "offerToken:${it.offerToken}")
            it.pricingPhases.pricingPhaseList.forEach { priceInfo ->
                Log.i("TAG", "支付列表: 最小 ${priceInfo.priceAmountMicros} 价格:${priceInfo.formattedPrice} 货币:${priceInfo.priceCurrencyCode} 计划周期:${priceInfo.billingPeriod} 模式:${priceInfo.recurrenceMode} 优惠持续周期:${priceInfo.billingCycleCount}")
            }
        }
        Log.i("TAG", "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||\n\n\n")
    }
}
