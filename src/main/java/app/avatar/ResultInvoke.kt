package app.avatar

import cl.z_2

class ResultInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val source: z_2,
) {

    suspend fun invokeTimed(timestamp: Long) {
        // Calls source.d() again on every invocation instead of storing the result.
        callback.invoke(source.d(), timestamp)
    }

}
