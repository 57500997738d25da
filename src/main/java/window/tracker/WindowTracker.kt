package window.tracker

import android.content.Context
import windowmetrics.WindowMetricsCalculator

/**
 * Ignores the receiver and always returns the shared calculator.
 */
fun Context.windowTracker(): WindowMetricsCalculator {
    return WindowMetricsCalculator.FACTORY
}
