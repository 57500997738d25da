/*
 * Invokes the callback with null and the given timestamp each time.
 */
package app.avatar

class NullableTimedInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
) {

    suspend fun invokeTimed(timestamp: Long) {
        callback.invoke(null, timestamp)
    }
}
