package app.avatar

import cl.z_2

class ResultTimedInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val value: Result<z_2>,
) {

    suspend fun invokeTimed(timestamp: Long) {
        // A failed value throws NullPointerException before the callback runs.
        val realValue = value.getOrNull()!!
        callback.invoke(realValue.d(), timestamp)
    }

}
