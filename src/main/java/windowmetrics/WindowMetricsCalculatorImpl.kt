package windowmetrics

import android.content.Context
import androidx.window.layout.util.DensityCompatHelper as k_2
import androidx.window.layout.util.WindowMetricsCompatHelper as p_2
import androidx.core.view.WindowInsetsCompat as g1_2

class WindowMetricsCalculatorImpl constructor(
    val densityCompatHelper: k_2 = k_2.getInstance()
) :
    WindowMetricsCalculator {

    val features: ArrayList<Int> = arrayListOf(
        g1_2.Type.statusBars(), g1_2.Type.navigationBars(), g1_2.Type.captionBar(), g1_2.Type.ime(),
        g1_2.Type.systemGestures(), g1_2.Type.mandatorySystemGestures(), g1_2.Type.tappableElement(), g1_2.Type.displayCutout()
    )

    /**
     * Each call looks up the compat helper again and passes the density helper fixed at construction.
     */
    override fun computeMetrics(context: Context): WindowMetrics {
        val current = p_2.getInstance()
        return current.currentWindowMetrics(context, densityCompatHelper).let { WindowMetrics(it.bounds, it.density) }
    }
}
