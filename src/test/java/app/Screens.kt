package app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

private val screens = mutableListOf<ActivityController<ComponentActivity>>()

/** Shows [content] in an activity of its own, which [settleMainLooper] ends. */
fun showScreen(content: @Composable () -> Unit): ComponentActivity =
    Robolectric.buildActivity(ComponentActivity::class.java).setup().also { screens += it }.get().apply { setContent(content = content) }

/**
 * Ends a test: ends the screens [showScreen] opened and runs what the app posts to the main looper until
 * nothing more has come for a while. Robolectric empties the queue after each test: a stored value that
 * a main-thread coroutine was still writing would stay locked for every later test of this process, and
 * what Compose posts when a screen's animations end would be lost, stalling later compositions.
 */
fun settleMainLooper() {
    screens.forEach { it.destroy() }
    screens.clear()
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 3_000
    var quiet = 0
    while (quiet < 20 && System.currentTimeMillis() < end) {
        if (looper.isIdle) quiet++ else quiet = 0
        looper.idle()
        Thread.sleep(10)
    }
}
