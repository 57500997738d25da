/*
 * Defines a calculator of window metrics whose companion FACTORY passes one shared DEFAULT through
 * a replaceable MAKER wrapper.
 */
package windowmetrics

import android.content.Context

/**
 * Computes [WindowMetrics] for a [Context].
 */
interface WindowMetricsCalculator {

    fun computeMetrics(context: Context): WindowMetrics

    companion object {

        fun identity(it: WindowMetricsCalculator): WindowMetricsCalculator = it

        /**
         * FACTORY applies MAKER on every read, so reassigning it affects later reads.
         */
        var MAKER: (WindowMetricsCalculator) -> WindowMetricsCalculator = ::identity

        val DEFAULT: WindowMetricsCalculatorImpl = WindowMetricsCalculatorImpl()

        // Passes the default calculator through MAKER.
        val FACTORY: WindowMetricsCalculator
            get() = MAKER.invoke(DEFAULT)

    }

}
