/*
 * Exposes two methods to JavaScript in a WebView and passes each call on to a callback given by
 * the owner. Callbacks run on whatever thread the WebView uses for bridge calls.
 */
package account.ui

import android.util.Base64
import android.webkit.JavascriptInterface
import logging.LogUtils

/**
 * 成员js交互
 */
class MembershipJsBridge(
    private val onBack: () -> Unit,
    private val onPurchaseFinish: (String) -> Unit,
) {
    @JavascriptInterface
    fun purchaseClose() {
        LogUtils.tag("LitVideoLog").log("MembershipClient JSKit purchaseClose")
        onBack()
    }

    /**
     * 购买完成后js发出的回调
     *
     * @param base64Email Base64 编码的 email 地址
     */
    @JavascriptInterface
    fun purchaseFinish(base64Email: String) {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException. The bytes
        // become text in the platform's default charset.
        val decodedBytes = Base64.decode(base64Email.toByteArray(), Base64.DEFAULT)
        val decodedString = String(decodedBytes)
        LogUtils.tag("LitVideoLog").log("MembershipClient JSKit purchaseFinish = $base64Email")
        onPurchaseFinish(decodedString)
    }
}
