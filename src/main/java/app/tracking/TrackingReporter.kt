/*
 * Reports device display and time zone data to a tracking endpoint and stores the referrer it
 * returns, uploading once outside debug mode. report decides whether to upload. uploadInfo builds
 * a GET URL from the host, product key, density, dp screen size and whole-hour offset, runs it
 * synchronously through an OkHttp client that logs only in debug mode, then waits on
 * Tracker.countDownLatch before saving the referrer and is_report flag. Progress and errors also
 * reach the optional callback as a message type plus text.
 */
package app.tracking

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import tracking.TrackManager as Tracker
import java.math.BigDecimal
import java.util.TimeZone
import kotlin.math.roundToInt
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

internal class TrackingReporter(
    private val context: Context,
    private val debugMode: Boolean,
    private val callback: ((Int, String) -> Unit)?
) {
    private val client = OkHttpClient.Builder()
        .addInterceptor(LoggingInterceptor(debugMode))
        .build()

    inner class LoggingInterceptor(private val enabled: Boolean) : HttpLogger() {
        override fun isEnabled(): Boolean {
            return enabled
        }

        override fun logRequest(message: String) {
            Log.e("Acmesoft_Track", "http request:\n" + message)
            Log.e("Acmesoft_Track", "_____________________________________________")
        }

        override fun logResponse(message: String) {
            Log.e("Acmesoft_Track", "http response:\n" + message)
            Log.e("Acmesoft_Track", "_____________________________________________")
        }
    }
    /**
     * Uses getRealMetrics, so density and size include the system bars. A null context throws
     * NullPointerException at the !!.
     */
    fun getDisplayMetrics2(context: Context?): DisplayMetrics{
        val windowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(dm)
        return dm
    }

    /**
     * Returns the real screen size in dp as "width*height". With round10, a side that is not
     * already a multiple of 10 is cut down by integer division, e.g. 393 becomes 390, not 400.
     */
    fun getScreenResolution(context: Context?,round10:Boolean=false): String {

        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = Point()
        wm.defaultDisplay.getRealSize(dm)
        val pixelWidth = dm.x
        val pixelHeight = dm.y
        val dpWidth = pxToDp(context = context,pixelWidth)
        val dpHeight = pxToDp(context = context,pixelHeight)
        return if (round10){
            "${if (dpWidth % 10 == 0) dpWidth else dpWidth/ 10 * 10}*${if (dpHeight % 10 == 0) dpHeight else dpHeight/ 10 * 10 }"
        }else{
            return "${dpWidth}*${dpHeight}"
        }
    }

    private fun logDebug(message: String) {
        if (!debugMode) return
        Log.e("Acmesoft_Track", message)
    }


    /**
     * Example: 1080 px at density 2.75 gives 392.7, which rounds to 393.
     */
    fun pxToDp(context: Context?, px: Int): Int {
        val density = context?.getResources()?.getDisplayMetrics()?.density
        return (px / density!!).roundToInt()
    }
    /**
     * Goes through the Float's string form, so 2.75f prints as 2.75 and 3.0f as 3, with no binary
     * expansion or exponent.
     */
    fun Float.formatFloat():String = BigDecimal(this.toString()).stripTrailingZeros().toPlainString()

    /**
     * Skips the upload only when not in debug mode and is_report is already true, so debug mode
     * uploads on every call. Any network or JSON exception from uploadInfo reaches the callback as
     * error; is_report stays false, so the next call retries.
     */
    fun report(host: String, productKey: String) {

        if (!debugMode && prefs.getBoolean("is_report", false)) {
            logDebug("Acmesoft Track is reported!!")
            callback?.let { it(Tracker.MessageType.reported, "Acmesoft Track is reported!!") }
        } else {
            runCatching {
                uploadInfo(host, productKey)
            }.onFailure {
                logDebug(
                    "Acmesoft Track is report Error,message:[" + it.message + "] " +
                            ";\n It Will report again next start up!!"
                )
                callback?.let { it1 ->
                    it1(
                        Tracker.MessageType.error,
                        "Acmesoft Track is report Error,message:[" + it.message + "] " +
                                ";\n It Will report again next start up!!"
                    )
                }
            }
        }

    }
    val prefs: SharedPreferences = context.getSharedPreferences("ellerix_track", Context.MODE_PRIVATE)

    private fun uploadInfo(host: String, productKey: String) {
        val h = if (host.contains("/")) { // 去除结尾的/
            host.trimEnd('/')
        } else {
            host
        }


        // timezone_offset divides the raw offset in milliseconds by one hour using integer
        // division. Daylight saving is therefore ignored, and +5:30 (19,800,000 ms) gives 5.
        val url = h + "/app/v1/get_info" + "?pid=" + productKey +
                "&pixel_ratio=" + getDisplayMetrics2(context).density.formatFloat()  +
                "&screen_resolution=" + getScreenResolution(context) +
                "&timezone_offset=" + TimeZone.getDefault().rawOffset / 3_600_000

        val request = Request.Builder()
            .header("content-type", "application/json;charset=utf-8")
            .url(url)
            .build()
        logDebug("上报完整请求:" + url)
        callback?.let { it(Tracker.MessageType.info, "上报完整请求:" + url) }
        // execute blocks until the response arrives, so this must run off the main thread, where
        // Android throws NetworkOnMainThreadException.
        val resp = client.newCall(request).execute()
        val respText = resp.body?.string() ?: ""
        val jbRespObj = JSONObject(respText)
        val code = jbRespObj.optInt("code")
        val data = jbRespObj.optJSONObject("data")
        val info = data.optJSONObject("info")
        logDebug("上报结果:" + respText)
        callback?.let { it(Tracker.MessageType.info, "上报结果:" + respText) }
        // The referrer is stored only after this wait on Tracker.countDownLatch returns.
        Tracker.countDownLatch.await()
        Log.d("Acmesoft_Track", "request: countDownLatch.await()")
        // Without an info object nothing is stored and is_report stays false. A missing
        // source_site or lang becomes an empty string through optString.
        if (info != null) {
            try {
                val sourceSite = info.optString("source_site")
                val lang = info.optString("lang")
                var referrer = JSONObject(mapOf(
                    "utm_source" to sourceSite,
                    "lang" to lang
                )).toString();

                logDebug(referrer)

                // commit writes synchronously, so is_report is on disk before the next report call
                // checks it.
                prefs!!.edit()
                    .putString("referrer", referrer)
                    .putBoolean("is_report", true)
                    .commit()
                Log.d(
                    "Acmesoft_Track",
                    "request: trackSp referrer = ${prefs!!.getString("referrer", "{}")}"
                )
                callback?.let {it(Tracker.MessageType.info,
                    "注意:::非正式环境不会缓存判断是否已经上报过了,每次都直接上报!!"
                    )}
            } catch (e: Exception) {
                // Failures while storing are only printed; they are not passed to the callback.
                e.printStackTrace()
            }
        }
    }


}
