/*
 * Passes the first list element and a timestamp to the callback; an empty list throws
 * IndexOutOfBoundsException.
 */
package app.avatar

class ListFirstInvoke(
    private val callback: suspend (Any?, Long) -> Unit,
    private val list: List<Any?>,
) {

    suspend fun invokeTimed(timestamp: Long) {
        callback.invoke(list[0], timestamp)
    }
}
