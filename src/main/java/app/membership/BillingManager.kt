/*
 * Wraps the Play Billing client so coroutine callers can connect, look up products and carry out a
 * full purchase. Connection and purchase callbacks arrive on listeners and are passed into two
 * shared flows, queryEvents and purchaseEvents, which suspended callers wait on with first().
 * purchaseProduct connects if needed and looks the product up as both a subscription and an in-app
 * product. It then reuses an unfinished purchase or launches the billing flow, consumes or
 * acknowledges the result, and returns a GooglePurchaseBean. Every billing response passes through
 * checkBillingResult, which turns non-OK codes into the app's exception types.
 */
package app.membership

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ellerix.membership.api.bean.GooglePurchaseBean
import logging.LogUtils as Logger
import app.error.ApiErrorException
import app.error.BillingException
import app.error.FeatureNotSupportedException
import app.error.PlayServicesUnavailableException
import app.error.ProductNotExistException
import app.error.ResponseParseException
import app.error.ServerErrorException
import app.error.ServiceException
import app.error.UserCancelledException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance owns one lazily built BillingClient; context is used both to build it and for the
 * Play services check.
 */
class BillingManager(private val context: Context) {
    /**
     * Carries each purchase-update callback (result plus purchases) to purchaseProduct. There is
     * no replay, so a waiter only sees updates emitted after it starts collecting. The single
     * extra buffer slot with DROP_LATEST lets the listener's tryEmit return without suspending; a
     * new event is discarded if the slot is still full.
     */
    private val purchaseEvents = MutableSharedFlow<Pair<BillingResult, List<Purchase>?>>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST
    )
    /**
     * Carries the outcome of one connection attempt: null for success, or the exception raised by
     * checkBillingResult. Every caller waiting in connectBilling receives the same emission, so
     * concurrent connect calls share one attempt.
     */
    private val queryEvents = MutableSharedFlow<Exception?>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST
    )
    /**
     * True while a startConnection call is outstanding; compareAndSet lets only one caller start a
     * connection, and the setup callback clears it.
     */
    private val connecting = AtomicBoolean(false)

    /**
     * Built on first use. The listener forwards every purchase update to purchaseEvents with
     * tryEmit, because it runs as a plain callback and cannot suspend.
     */
    private val billingClientLazy by lazy {
        BillingClient
            .newBuilder(context)
            .setListener { result, purchases ->
                purchaseEvents.tryEmit(result to purchases)
            }.enablePendingPurchases()
            .build()
    }


    private fun getBillingClient(): BillingClient {
        return billingClientLazy
    }

    private fun buildFlowParams(
        productDetails: ProductDetails,
        orderNo: String,
        selectTokenBlock: ((List<ProductDetails.SubscriptionOfferDetails>?) -> String?)?
    ): BillingFlowParams {
        // prepare params
        val paramsBuilder = BillingFlowParams.ProductDetailsParams
            .newBuilder()
            .setProductDetails(productDetails)

        if (productDetails.productType == BillingClient.ProductType.SUBS) {
            // selectTokenBlock receives the raw subscriptionOfferDetails list, which may be null.
            val offerToken = selectTokenBlock?.invoke(productDetails.subscriptionOfferDetails) ?: ""
            paramsBuilder.setOfferToken(offerToken)
        }

        // build flow params
        val params = paramsBuilder.build()
        val orderNoJsonString = JSONObject().put("order_no", orderNo).toString()
        val flowParams = BillingFlowParams
            .newBuilder()
            .setIsOfferPersonalized(true)
            .setObfuscatedAccountId(orderNoJsonString)
            .setObfuscatedProfileId(orderNoJsonString)
            .setProductDetailsParamsList(listOf(params))
            .build()
        return flowParams
    }


    /**
     * Maps a billing response code to the app's exceptions and returns normally only for OK. For
     * example, USER_CANCELED throws UserCancelledException, while ITEM_UNAVAILABLE throws
     * ProductNotExistException carrying the code. Every billing call in this class goes through
     * here before its data is used.
     */
    private fun checkBillingResult(result: BillingResult) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                return
            }
            // Transient service failures share ServiceException, which keeps the original code.
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ERROR -> {
                throw ServiceException(result.responseCode)
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                throw FeatureNotSupportedException
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                throw UserCancelledException
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                throw ProductNotExistException(result.responseCode)
            }
            // An already-owned item is reported as ServerErrorException, the same type
            // findExistingPurchase throws when the subscription is already held.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                throw ServerErrorException
            }
            else -> {
                // Any code not listed above becomes a generic BillingException that keeps the
                // code.
                throw BillingException(result.responseCode, "Unknown error")
            }
        }
    }

    /**
     * Looks for a purchase of this product that should be finished instead of bought again. For a
     * subscription, an acknowledged purchase containing the product id throws
     * ServerErrorException; an unacknowledged one is returned so purchaseProduct can acknowledge
     * it without launching a new flow. For in-app products, any returned purchase holding the id
     * is returned and later consumed. Returns null when nothing matches.
     */
    private suspend fun findExistingPurchase(productDetails: ProductDetails): Purchase? {
        // Query active purchases to check if this product is already purchased
        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType(productDetails.productType)
            .build()

        val result =
            getBillingClient().queryPurchasesAsync(queryParams)
        checkBillingResult(result.billingResult)
        val purchasesList = result.purchasesList
        if (productDetails.productType == BillingClient.ProductType.SUBS) {
            // With no purchases, the search here can only come back null.
            if (purchasesList == null || purchasesList.isEmpty()) {
                return purchasesList.find { purchase ->
                    !purchase.isAcknowledged && purchase.products.contains(productDetails.productId)
                }
            } else {
                // An acknowledged purchase of this id means the subscription is already held, so
                // buying it again is refused.
                purchasesList.forEach { purchase ->
                    if (purchase.isAcknowledged && purchase.products.contains(productDetails.productId)) {
                        throw ServerErrorException
                    }
                }
                return purchasesList.find { purchase ->
                    !purchase.isAcknowledged && purchase.products.contains(productDetails.productId)
                }
            }
        } else {
            return purchasesList.find { purchase ->
                purchase.products.contains(productDetails.productId)
            }
        }
    }

    /**
     * Uses the application context; any status other than SUCCESS counts as unavailable.
     */
    fun isPlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context.applicationContext)
        return resultCode == ConnectionResult.SUCCESS
    }

    /**
     * Starts at most one connection at a time and suspends until its result arrives on
     * queryEvents. A caller that finds a connection already in progress skips startConnection and
     * waits for the same emission. On failure, the exception produced in the callback is rethrown
     * here, so every waiting caller sees the same error.
     */
    private suspend fun connectBilling() {
        if (connecting.compareAndSet(false, true)) {
            Logger.log("BillingConnect建立连接中...")
            getBillingClient().startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    // report the connection outcome (null on success) to the waiting callers
                    try {
                        checkBillingResult(result)
                        // The callback is not a coroutine, so runBlocking lets it call the
                        // suspending emit.
                        runBlocking {
                            queryEvents.emit(null)
                        }
                    } catch (e: Exception) {
                        runBlocking {
                            queryEvents.emit(e)
                        }
                    } finally {
                        // Cleared in finally so that a failed setup still lets the next caller
                        // start a new connection.
                        connecting.compareAndSet(true, false)
                    }
                }

                // Only logged; later calls check isReady and call connectBilling when it is false.
                override fun onBillingServiceDisconnected() {
                    Logger.log("BillingConnect连接断开...")
                }
            })
        } else {
            Logger.log("已有BillingConnect连接中...")
        }

        // queryEvents has no replay, so this receives only an outcome emitted after collection
        // starts; null means the client connected.
        queryEvents.first()?.let {
            Logger.log("BillingConnect连接建立失败: $it...")
            throw it
        }
        Logger.log("BillingConnect连接建立成功...")
    }

    /**
     * Runs the whole purchase in this order: ensure a connection, find the product, check existing
     * purchases, and create the app order through newOrderTokenBlock. It then either reuses the
     * found purchase or launches the flow and waits for the listener. Finally it consumes or
     * acknowledges the purchase and resolves the price. A cancelled flow surfaces as
     * UserCancelledException from checkBillingResult.
     */
    suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        newOrderTokenBlock: suspend () -> String,
        selectTokenBlock: ((List<ProductDetails.SubscriptionOfferDetails>?) -> String?)?
    ): GooglePurchaseBean {

        Logger.log("Step1: 检查google连接[${getBillingClient().isReady}]")
        if (!getBillingClient().isReady) {
            connectBilling()
        }

        Logger.log("Step2: 查询google商品是否存在")
        // Both product types are queried because only an id is given; if no detail matches that
        // id, ApiErrorException is thrown.
        val productDetails =
            querySubscriptionAndInAppDetails(productId).firstOrNull { it.productId == productId } ?: throw ApiErrorException

        Logger.log("Step3: 检查是否重复订阅")
        // May throw ServerErrorException before any order is created, when the subscription is
        // already held.
        val purchase = findExistingPurchase(productDetails)

        // up to 3 attempts to create the order
        val orderNo = Logger.retry(3) {
            Logger.log("Step4: 生成iCart订单[$it/3]")
            newOrderTokenBlock.invoke()
        }



        // An unfinished purchase found earlier skips the billing UI; the new order number then
        // only appears in the returned bean.
        val existingPurchase = if (purchase != null) {
            purchase
        } else {
            Logger.log("Step5: 拉起google支付[selectTokenBlock = ${selectTokenBlock != null}]")
            val flowParams = buildFlowParams(productDetails, orderNo, selectTokenBlock)
            // launch billing flow
            val billingResult = getBillingClient().launchBillingFlow(activity, flowParams)
            checkBillingResult(billingResult)
            Logger.log("Step5.1: 检查支付结果中")
            // Suspends until the listener emits the next purchase update. The update's own result
            // is checked too, because the launch result only covers opening the flow. If no
            // purchase in the update holds the product id, the expression is null and
            // ResponseParseException is thrown.
            val pair = purchaseEvents.first()
            checkBillingResult(pair.first)
            pair.second?.find { purchase ->
                purchase.products.contains(productDetails.productId)
            }
        } ?: throw ResponseParseException

        val purchaseToken = existingPurchase.purchaseToken
        // An autoRenewing field in the purchase JSON marks a subscription; JSON that cannot be
        // parsed throws ResponseParseException.
        val isSubscribe = try {
            JSONObject(existingPurchase.originalJson).has("autoRenewing")
        } catch (e: Exception) {
            throw ResponseParseException
        }
        Logger.log("Step6: 确认google消费[isSubscribe = $isSubscribe]中")
        // One-time products are consumed so that they can be bought again, while subscriptions are
        // acknowledged. For example, purchase JSON without autoRenewing takes the consume branch.
        val billingResult = if (!isSubscribe) {
            // consume product
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            getBillingClient().consumePurchase(consumeParams).billingResult
        } else {
            // acknowledge purchase
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            getBillingClient().acknowledgePurchase(params)
        }
        checkBillingResult(billingResult)

        // The first part of the returned pair is converted to Double for the bean's first field,
        // and the second part is passed through as is.
        val price = ProductPriceMapper.resolvePrice(productDetails, selectTokenBlock)
        return GooglePurchaseBean(
            price.first.toDouble(),
            price.second,
            isSubscribe,
            orderNo,
            purchaseToken,
            productId
        )
    }


    /**
     * Looks up in-app products by id, after checking Play services and connecting if the client is
     * not ready. A null detail list from the library becomes an empty list.
     */
    suspend fun queryInAppProductDetails(vararg productIds: String): List<ProductDetails> {
        if (isPlayServicesAvailable().not()) {
            throw PlayServicesUnavailableException
        }
        if (!getBillingClient().isReady) {
            connectBilling()
        }

        val productQueryList = productIds.map {
            QueryProductDetailsParams.Product
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .setProductId(it)
                .build()
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productQueryList)
                .build()

        val result =
            getBillingClient().queryProductDetails(queryProductDetailsParams)
        checkBillingResult(result.billingResult)
        return result.productDetailsList ?: emptyList()
    }


    /**
     * Queries the id first as a subscription and then as an in-app product in two separate calls,
     * and concatenates the results with subscription details first. A failing response from either
     * call throws. Unlike the public queries, this skips the Play services check and the
     * connection step, relying on purchaseProduct having connected already.
     */
    private suspend fun querySubscriptionAndInAppDetails(productId: String): List<ProductDetails> {
        val subsListBff =
            QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()


        val subsQueryParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(listOf(subsListBff))
                .build()

        val subsResult =
            getBillingClient().queryProductDetails(subsQueryParams)
        checkBillingResult(subsResult.billingResult)
        val subsList = subsResult.productDetailsList


        val inAppListBff =
            QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

        val inAppQueryParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(listOf(inAppListBff))
                .build()

        val inAppResult =
            getBillingClient().queryProductDetails(inAppQueryParams)
        checkBillingResult(inAppResult.billingResult)
        val inAppList = inAppResult.productDetailsList

        return (subsList ?: emptyList()) + (inAppList ?: emptyList())
    }

    /**
     * Same steps as queryInAppProductDetails but for subscription ids; the returned details carry
     * the subscriptionOfferDetails from which selectTokenBlock later chooses an offer.
     */
    suspend fun querySubscriptionDetails(vararg productIds: String): List<ProductDetails> {
        if (isPlayServicesAvailable().not()) {
            throw PlayServicesUnavailableException
        }
        if (!getBillingClient().isReady) {
            connectBilling()
        }

        val productQueryList = productIds.map {
            QueryProductDetailsParams.Product
                .newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .setProductId(it)
                .build()
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productQueryList)
                .build()

        val result =
            getBillingClient().queryProductDetails(queryProductDetailsParams)
        checkBillingResult(result.billingResult)
        return result.productDetailsList ?: emptyList()
    }

}
