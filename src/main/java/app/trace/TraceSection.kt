/*
 * Thin wrapper over android.os.Trace async sections; an end call pairs with its begin only when
 * both use the same name and id.
 */
package app.trace

import android.os.Trace

/**
 * Traceview Section
 */
internal object TraceSection {

    fun isTraceEnabled(): Boolean = Trace.isEnabled()

    fun beginAsyncSection(methodName: String, traceId: Int) {
        Trace.beginAsyncSection(methodName, traceId)
    }

    fun endAsyncSection(methodName: String, traceId: Int) {
        Trace.endAsyncSection(methodName, traceId)
    }
}
