package app.avatar

import kotlin.Triple as z_2

class ResultTimedInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val value: Result<z_2<*, *, *>>,
) {

    suspend fun invokeTimed(timestamp: Long) {
        // A failed value throws NullPointerException before the callback runs.
        val realValue = value.getOrNull()!!
        callback.invoke(realValue.first, timestamp)
    }

}
