package window.tracker

import android.content.Context as c_2
import windowmetrics.WindowMetricsCalculator as f_2

/**
 * Ignores the receiver and always returns the shared calculator.
 */
fun c_2.windowTracker(): f_2 {
    return f_2.FACTORY
}
