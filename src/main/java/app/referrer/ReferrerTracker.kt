/*
 * Reads the Play install referrer and forwards it for attribution. Outside debug builds, connect
 * stops early if a referrer was already saved. Otherwise it opens an InstallReferrerClient whose
 * listener fetches details on OK, closes the connection on other codes, and counts down
 * TrackManager's shared latch on setup or on disconnection. A fetched referrer is parsed into
 * key/value JSON for logs and callback reports. It is also handed as an INSTALL_REFERRER intent to
 * a receiver on the main thread and saved together with the reported flag.
 */
package app.referrer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.tagmanager.InstallReferrerReceiver
import org.json.JSONObject
import receiver.ReferrerReceiver
import tracking.TrackManager

internal class ReferrerTracker(
    private val context: Context,
    private val isDebug: Boolean,
    private val reportInfoCallback: ((code: Int, info: String) -> Unit)?,
) {
    /**
     * Holds the parsed referrer and the is_referrer flag that connect checks.
     */
    private val trackPreferences: SharedPreferences =
        context.getSharedPreferences("ellerix_track", Context.MODE_PRIVATE)

    /**
     * Logs only when isDebug is set.
     */
    private fun trackLog(info: String) {
        if (isDebug) {
            Log.e("Vendor_Track", info)
        }
    }


    fun connect() {
        // In debug builds the flag is ignored, so every call connects and reports again.
        if (!isDebug && trackPreferences.getBoolean("is_referrer", false)) {
            trackLog("Vendor Track is reported!!")
            reportInfoCallback?.invoke(TrackManager.ReportCode.alreadyReported, "Vendor Track is reported!!")
        } else {
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    trackLog("onInstallReferrerSetupFinished:$responseCode")
                    reportInfoCallback?.invoke(
                        TrackManager.ReportCode.info,
                        "onInstallReferrerSetupFinished:$responseCode"
                    )
                    // Only OK fetches details; other response codes are logged and the connection is closed.
                    when (responseCode) {

                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            fetchReferrerDetails(referrerClient)
                        }
                        else -> referrerClient.endConnection()
                    }
                    // The latch is counted down after either setup outcome, and also on
                    // disconnection, so code waiting on it is released.
                    TrackManager.countDownLatch.countDown()
                    Log.d("Vendor_Track", "onInstallReferrerSetupFinished: countDownLatch.countDown()")
                }

                override fun onInstallReferrerServiceDisconnected() {
                    trackLog("onInstallReferrerServiceDisconnected")
                    reportInfoCallback?.invoke(TrackManager.ReportCode.info, "onInstallReferrerServiceDisconnected")
                    TrackManager.countDownLatch.countDown()
                    Log.d("Vendor_Track", "onInstallReferrerSetupFinished: countDownLatch.countDown()")
                }
            })
        }
    }

    private fun fetchReferrerDetails(referrerClient: InstallReferrerClient) {
        // On RemoteException nothing is saved, so is_referrer stays false and a later connect
        // tries again.
        val response: ReferrerDetails = try {
            referrerClient.installReferrer
        } catch (e: RemoteException) {
            reportInfoCallback?.invoke(TrackManager.ReportCode.error, "onInstallReferrerResponse:error:$e")
            trackLog("onInstallReferrerResponse:error:$e")
            referrerClient.endConnection()
            return
        }
        val referrerUrl: String = response.installReferrer
        trackLog("original url =  $referrerUrl")
        trackLog(
            "referrerUrl:" + parseReferrer(
                referrerUrl
            )
        )
        reportInfoCallback?.invoke(
            TrackManager.ReportCode.info,
            "referrerUrl:" + parseReferrer(
                referrerUrl
            )
        )
        // The receiver call is only posted here, so saveReferrer and endConnection run before the
        // receiver sees the intent.
        scheduleReferrerHandling(referrerUrl)
        saveReferrer(referrerUrl)
        referrerClient.endConnection()
    }

    private fun saveReferrer(referrerUrl: String) {
        // commit writes synchronously. The stored value is the parsed JSON string, not the raw
        // referrer, and the flag makes later non-debug connect calls skip.
        trackPreferences.edit().putString("referrer", parseReferrer(referrerUrl).toString())
            .putBoolean("is_referrer", true).commit()
        reportInfoCallback?.invoke(TrackManager.ReportCode.success, "Google GA is report Successful!!")
        reportInfoCallback?.invoke(
            TrackManager.ReportCode.info,
            "注意:::非正式环境不会缓存判断是否已经上报过了,每次都直接上报!!"
        )
    }

    // Hands the referrer to a broadcast receiver on the main thread
    private fun scheduleReferrerHandling(referrerUrl: String, isNotEmulator: Boolean = true) {
        Handler(context.mainLooper).post {
            // With the default of true the Tag Manager receiver is used; ReferrerReceiver is
            // chosen only when false is passed.
            val addReferrerReceiver = if (isNotEmulator) {
                InstallReferrerReceiver()
            } else {
                ReferrerReceiver()
            }

            // The intent uses the Play install-referrer action and carries the raw, unparsed
            // referrer under the referrer extra.
            val intent = Intent("com.android.vending.INSTALL_REFERRER")
            intent.putExtra("referrer", referrerUrl)
            // onReceive is called directly on the receiver object, not through a system broadcast.
            addReferrerReceiver.onReceive(context.applicationContext, intent)
        }
    }

    private fun parseReferrer(url: String): JSONObject {
        // Splits on & and keeps only pieces that contain =. For example,
        // 'utm_source=google&utm_medium=cpc&x' gives {utm_source: google, utm_medium: cpc}. Text
        // after the first = stays whole, so 'a=b=c' maps a to 'b=c'. A repeated key keeps its last
        // value, nothing is URL-decoded, and an empty url gives an empty object.
        val referrerMap =
            url.split("&").filter { it.contains("=") }.associate { it.substringBefore('=') to it.substringAfter('=') }
        return JSONObject(referrerMap)
    }
}
