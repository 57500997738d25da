package app

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Ends a test: runs what the app posts to the main looper until nothing more has come for a while.
 * Robolectric empties the queue after each test, and a stored value that a main-thread coroutine was
 * still writing would then stay locked for every later test of this process.
 */
fun settleMainLooper() {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 3_000
    var quiet = 0
    while (quiet < 20 && System.currentTimeMillis() < end) {
        if (looper.isIdle) quiet++ else quiet = 0
        looper.idle()
        Thread.sleep(10)
    }
}
