/*
 * Passes the first element of a successful Result's Triple; for a failed Result, getOrNull gives
 * null and !! throws NullPointerException.
 */
package app.avatar


class ResultTimedInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val value: Result<Triple<*, *, *>>,
) {

    suspend fun invokeTimed(timestamp: Long) {
        val realValue = value.getOrNull()!!
        callback.invoke(realValue.first, timestamp)
    }

}
