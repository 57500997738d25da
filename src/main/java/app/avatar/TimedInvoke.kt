/*
 * Passes a successful Result's value to the callback; a failed Result makes !! throw.
 */
package app.avatar

class TimedInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val value: Result<Any>,
) {

    suspend fun invokeTimed(timestamp: Long) {
        callback(value.getOrNull()!!, timestamp)
    }
}
