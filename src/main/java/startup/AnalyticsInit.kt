package startup

import android.content.Context
import app.referrer.ReferrerTracker

/** Starts attribution: reads the install referrer once and keeps it for the analytics calls. */
object AnalyticsInit {
    fun init(context: Context) {
        ReferrerTracker(context, false, null).connect()
    }
}
