package app.avatar

import kotlin.Triple as z_2

class ResultInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val source: z_2<*, *, *>,
) {

    suspend fun invokeTimed(timestamp: Long) {
        // Calls source.first again on every invocation instead of storing the result.
        callback.invoke(source.first, timestamp)
    }

}
