package app.membership.client

import kotlin.coroutines.cancellation.CancellationException

object RetryHelper {
    /**
     * Runs [block] up to [times] times and returns its first result; the last failure is thrown.
     * Cancellation is never retried.
     */
    suspend fun <T> retry(times: Int, block: suspend () -> T): T {
        repeat(times - 1) {
            try {
                return block()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
        return block()
    }
}
