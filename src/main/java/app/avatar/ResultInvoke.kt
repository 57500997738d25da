package app.avatar


class ResultInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val source: Triple<*, *, *>,
) {

    suspend fun invokeTimed(timestamp: Long) {
        // Calls source.first again on every invocation instead of storing the result.
        callback.invoke(source.first, timestamp)
    }

}
