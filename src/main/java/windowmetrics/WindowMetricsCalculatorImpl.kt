package windowmetrics

import android.content.Context
import fa.k_2
import fa.p_2
import i5.g1_2

class WindowMetricsCalculatorImpl constructor(
    val densityCompatHelper: k_2 = k_2.a.a()
) :
    WindowMetricsCalculator {

    val features: ArrayList<Int> = arrayListOf(
        g1_2.p_2.h(), g1_2.p_2.g(), g1_2.p_2.b(), g1_2.p_2.d(),
        g1_2.p_2.j(), g1_2.p_2.f(), g1_2.p_2.k(), g1_2.p_2.c()
    )

    /**
     * Each call looks up p_2.a.a() again and passes the density helper fixed at construction.
     */
    override fun computeMetrics(context: Context): WindowMetrics {
        val current = p_2.a.a()
        return current.a(context, densityCompatHelper)
    }
}
