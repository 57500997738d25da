package tracking

import android.content.Context
import app.referrer.ReferrerTracker
import app.tracking.TrackingReporter
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * Install tracking: reads the Play install referrer and reports the device to the tracking host
 * once. Progress reaches the callback as a code (ReportCode / MessageType) and a message.
 */
object TrackManager {

    object ReportCode {
        const val success = 0
        const val info = 1
        const val error = 2
        const val alreadyReported = 3
    }

    object MessageType {
        const val info = ReportCode.info
        const val error = ReportCode.error
        const val reported = ReportCode.alreadyReported
    }

    /** Released when the referrer connection ends; the reporter stores its result after that. */
    val countDownLatch = CountDownLatch(1)

    fun start(context: Context, host: String, productKey: String, debug: Boolean, callback: ((Int, String) -> Unit)? = null) {
        ReferrerTracker(context, debug, callback).connect()
        // The reporter blocks on the network and on the latch, so it runs on its own thread.
        thread(name = "TrackingReporter") { TrackingReporter(context, debug, callback).report(host, productKey) }
    }
}
