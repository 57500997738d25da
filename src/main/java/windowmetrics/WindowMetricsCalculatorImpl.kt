/*
 * Computes window metrics by delegating to the AndroidX compat helper and rebuilding its result as
 * this package's WindowMetrics. The density helper defaults to the shared instance, obtained once
 * when each calculator is constructed.
 */
package windowmetrics

import android.content.Context
import androidx.window.layout.util.DensityCompatHelper
import androidx.window.layout.util.WindowMetricsCompatHelper
import androidx.core.view.WindowInsetsCompat

class WindowMetricsCalculatorImpl constructor(
    val densityCompatHelper: DensityCompatHelper = DensityCompatHelper.getInstance()
) :
    WindowMetricsCalculator {

    /**
     * Holds eight WindowInsetsCompat type masks covering system bars, caption, IME, gestures,
     * tappable elements and the display cutout.
     */
    val features: ArrayList<Int> = arrayListOf(
        WindowInsetsCompat.Type.statusBars(), WindowInsetsCompat.Type.navigationBars(), WindowInsetsCompat.Type.captionBar(), WindowInsetsCompat.Type.ime(),
        WindowInsetsCompat.Type.systemGestures(), WindowInsetsCompat.Type.mandatorySystemGestures(), WindowInsetsCompat.Type.tappableElement(), WindowInsetsCompat.Type.displayCutout()
    )

    /**
     * Each call looks up the compat helper again and passes the density helper fixed at construction.
     */
    override fun computeMetrics(context: Context): WindowMetrics {
        val current = WindowMetricsCompatHelper.getInstance()
        // Copies only bounds and density from the helper's result into a new WindowMetrics.
        return current.currentWindowMetrics(context, densityCompatHelper).let { WindowMetrics(it.bounds, it.density) }
    }
}
