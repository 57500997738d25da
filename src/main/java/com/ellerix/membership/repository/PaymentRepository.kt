/*
 * Runs the membership payment flows: it builds signed purchase links, creates server orders,
 * drives Google Play purchases through BillingManager and confirms them with the server. Every
 * flow first resolves a signature string through resolveUserInfo, which uses the logged-in user if
 * there is one and otherwise falls back to the guest record. After a payment, refreshLogin or the
 * retry loops in purchaseWithTouristLogin reload member info so the account shows the new
 * membership. The ApiClient supplies the endpoints, the context, the current activity and the
 * event bus that all methods share.
 */
package com.ellerix.membership.repository

import javax.inject.Inject
import javax.inject.Singleton
import app.account.data.SignatureUtils
import com.ellerix.membership.api.bean.GooglePurchaseBean
import com.android.billingclient.api.ProductDetails
import app.account.data.accountRepository
import app.account.data.membershipClient
import com.ellerix.membership.api.bean.SKUBean
import app.membership.client.ApiClient
import logging.LogUtils as Logger
import membership.purchase.PurchaseConfirmation
import app.error.BillingException
import app.error.GuestInfoMissingException
import app.error.OrderNumberException
import app.error.TouristLoginException
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import app.membership.BillingManager

/**
 * 支付仓库
 * 
 * 负责支付相关的业务逻辑，包括订单创建、支付流程和确认
 */
@Singleton
internal class PaymentRepository @Inject constructor(
    private val client: ApiClient
) {
    val paymentApi = client.accountApi
    /**
     * Read once when the singleton is built, so each check below uses the value the client had at
     * construction.
     */
    val isGuest = client.isGuestEnabled
    val userApi = client.userApi
    val guestInfoApi = client.guestInfoRepository
    /**
     * This single BillingManager is shared by getUserService and createOrderAfterLogin, so callers
     * see the same billing connection state.
     */
    private val userService = BillingManager(client.context)

    fun getUserService(): BillingManager {
        return userService
    }

    // 构建支付URL
    private fun buildPaymentUrl(
        baseUrl: String,
        currency: String = "USD",
        language: String = "EN",
        source: String? = null,
        custom: String? = null,
        uc: String,
        devicePid: String,
        sourcePid: String,
        pcIdent: String?
    ): String {
        // The base URL must already carry a query string, since parameters are joined with "&".
        // Optional parameters are added only when non-blank and when their name does not appear
        // anywhere in baseUrl as a substring; for example, a baseUrl that already contains
        // "custom=x" keeps its own value and the argument is dropped.
        return buildString {
            append("$baseUrl&currency=$currency&language=$language&uc_signal=$uc&pid=$devicePid&source_pid=$sourcePid")
            if (!baseUrl.contains("pc_ident") && !pcIdent.isNullOrBlank()) {
                append("&pc_ident=$pcIdent")
            }
            if (!baseUrl.contains("source") && !source.isNullOrBlank()) {
                append("&source=$source")
            }
            if (!baseUrl.contains("custom") && !custom.isNullOrBlank()) {
                append("&custom=$custom")
            }
        }
    }

    /**
     * Sends the Play purchase token to the server and maps the reply: an error code or a status
     * other than 0 or 1 becomes Confirmed, 0 becomes Accepted, and 1 becomes Confirmation with the
     * server data.
     */
    suspend fun confirmGooglePurchase(purchase: GooglePurchaseBean): ConfirmGooglePurchaseResult {
        val url = "${client.baseUrl}/api/v2/payment/confirm"
        val orderNo = purchase.orderNo
        val googleToken = purchase.googleToken
        // Only one of the two product ids is filled, depending on whether the purchase is a
        // subscription; the other is sent empty.
        val subscriptGooglepid = if (purchase.isSubscribe) purchase.skuGoogleID else null
        val payGooglepid = if (!purchase.isSubscribe) purchase.skuGoogleID else null
        val packageName = client.context.packageName
        val confirmPurchase = paymentApi.confirmOrder(
            url = url,
            orderNo = orderNo,
            token = googleToken,
            subscriptionID = subscriptGooglepid.orEmpty(),
            productID = payGooglepid.orEmpty(),
            packageName = packageName
        )

        if (confirmPurchase.code != 0 && confirmPurchase.code != 200) {
            return ConfirmGooglePurchaseResult.Confirmed
        }

        // A missing data object maps to -1 and takes the else branch.
        when (confirmPurchase.data?.status ?: -1) {
            0 -> return ConfirmGooglePurchaseResult.Accepted
            1 -> {
                
                // The confirmation event is posted before the login refresh, so listeners get the
                // server data even if every refresh fails.
                confirmPurchase.data?.let {
                    client.postEvent(PurchaseConfirmation.Confirmed(purchase, it))
                }

                val result = ConfirmGooglePurchaseResult.Confirmation(confirmPurchase.data)
                
                // Up to three refresh attempts; the same Confirmation result is returned whether
                // or not any attempt succeeds.
                repeat(3) {
                    if (refreshLogin()) return result
                }

                return result
            }
            else -> return ConfirmGooglePurchaseResult.Confirmed
        }
    }

    private suspend fun createOrder(
        productCode: String,
        clientId: String? = null,
        secret: String? = null,
        currency: String = "USD",
        subscribe: String = "0",
        channel: String? = null,
        source: String? = null,
        custom: String? = null
    ): String {
        // Throws GuestInfoMissingException or TouristLoginException before any network call when
        // no identity can be signed.
        val uc = resolveUserInfo(clientId, secret)

        val url = "${client.baseUrl}/api/v2/payment/create"
        val email = userApi.getUserInfo()?.email?.takeIf { it.isNotBlank() }
        val createOrder = paymentApi.createOrder(
            url = url,
            userEmail = email.orEmpty(),
            skuID = productCode,
            ucSignal = uc,
            currency = currency,
            pid = channel,
            source = source,
            custom = custom,
            autoAck = subscribe
        )

        // A null data field, a body that is not JSON, or a missing "order_no" key all end up as
        // OrderNumberException.
        return try {
            val dataJsonObject = JSONObject(createOrder.data!!)
            dataJsonObject.getString("order_no")
        } catch (e: Exception) {
            throw OrderNumberException
        }
    }

    /**
     * A non-blank user signature takes priority. The guest record is tried only when guest mode is
     * on, and a blank guest signature counts as missing.
     */
    suspend fun resolveUserInfo(clientId: String?, secret: String?): String {
        val userBean = userApi.getUserInfo()
        val userUc = userBean?.let { SignatureUtils.signUser(it, clientId, secret) }
        return if (!userUc.isNullOrBlank()) {
            userUc
        } else if (isGuest) {
            guestInfoApi.loadGuestInfo()?.let { SignatureUtils.signGuest(it, clientId, secret) }.takeUnless { it.isNullOrBlank() }
                ?: throw GuestInfoMissingException
        } else {
            throw TouristLoginException
        }
    }

    internal suspend fun createOrderAfterLogin(
        productCode: String,
        clientId: String?,
        currency: String,
        isSubscribe: Boolean,
        callback: ((List<ProductDetails.SubscriptionOfferDetails>?) -> String?)?,
        channel: String,
        source: String
    ): GooglePurchaseBean {
        // Fails early with BillingException instead of starting a purchase that cannot reach
        // Google Play.
        if (!userService.isPlayServicesAvailable()) {
            throw BillingException
        }

        // The server order is created inside the block handed to BillingManager, so BillingManager
        // decides when the order number is requested. The subscription flag is sent to the server
        // as "1" or "0" in the autoAck field.
        return userService.purchaseProduct(
            activity = client.currentActivity,
            productId = client.skuMapper.invoke(productCode),
            newOrderTokenBlock = {
                val subscribeMode = if (isSubscribe) "1" else "0"
                createOrder(
                    productCode = productCode,
                    clientId = clientId,
                    currency = currency,
                    subscribe = subscribeMode,
                    channel = channel,
                    source = source,
                    custom = client.deviceId
                )
            },
            selectTokenBlock = callback
        )
    }

    internal suspend fun createOrderForSku(source: String, bean: SKUBean): String? {
        // An empty buyList throws IllegalStateException; only the first entry is ever used.
        val buyBean = checkNotNull(bean.buyList.getOrNull(0))
        return purchaseWithTouristLogin(source, buyUrl = buyBean.buyUrl)
    }

    /**
     * Opens the web checkout and suspends until the launcher completes the deferred with a result
     * string. That string is returned on every path; the steps after it only try to bring the
     * local account up to date.
     */
    private suspend fun purchaseWithTouristLogin(source: String, clientInfo: String? = null, audience: String? = null, buyUrl: String): String? {
        val uc = resolveUserInfo(clientInfo, audience)

        val visitorInfo = guestInfoApi.loadGuestInfo()
        val code = visitorInfo?.tourists_code

        val domain = buildPaymentUrl(
            baseUrl = buyUrl,
            source = source,
            custom = source,
            devicePid = client.deviceId,
            sourcePid = client.deviceId,
            uc = uc,
            pcIdent = code
        )

        Logger.info("Step1: iCart购买，地址生成: $domain")

        val cartSync = CompletableDeferred<String>()

        // The launcher owns cartSync, and if it never completes the deferred, this coroutine stays
        // suspended at the await below.
        client.urlLauncher(domain, cartSync)

        Logger.info("Step2: 等待iCart网页购买")
        
        val s = cartSync.await()
        
        Logger.info("Step3: iCart网页购买成功[$s], 尝试刷新用户信息或游客自动登录")

        if (userApi.getUserInfo() != null) {
            // Stops at the first successful member-info fetch, with at most three tries.
            for (attempt in 1..3) {
                val memberInfo = client.accountRepository.fetchMemberInfo()
                if (memberInfo.isSuccess) {
                    break
                }
            }
        }

        val userBean = userApi.getUserInfo()
        // 已登录用户,中断流程
        if (userBean != null) {
            return s
        }

        // 没有游客信息,无须尝试登录
        if (code.isNullOrBlank()) {
            return s
        }

        // 游客登录尝试
        repeat(3) {
            val token = client.membershipClient.guestLogin(code).data?.token
            if (token.isNullOrBlank()) {
                return@repeat
            }

            val signIn = client.accountRepository.signIn(token)
            if (signIn.isSuccess) {
                Logger.info("Step4: iCart网页购买成功[$s], 游客自动登录成功")
                if (client.accountRepository.fetchMemberInfo().isSuccess) {
                    return s
                }
            }
        }

        return s
    }

    /**
     * Returns true when there is nothing to refresh: not logged in with guest mode off, or guest
     * mode on with no stored guest record. Otherwise it reports whether the member-info or
     * guest-info fetch succeeded.
     */
    internal suspend fun refreshLogin(): Boolean {
        val userBean = userApi.getUserInfo()
        if (userBean != null) {
            val memberInfo = client.accountRepository.fetchMemberInfo()
            return memberInfo.isSuccess
        }

        if (!isGuest) {
            return true
        }

        val guestInfo = guestInfoApi.loadGuestInfo()
        if (guestInfo != null) {
            val guestInfoInto = client.membershipClient.fetchGuestInfo()
            return guestInfoInto != null
        }

        return true
    }
}
