package app.googlelogin

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GoogleLoginTest {

    @Test
    fun withoutPlayServicesTheLauncherReportsAFailureInsteadOfHanging() {
        val events = mutableListOf<GoogleLoginResult>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val launch = rememberLauncherGoogleLoginWithResult { events += it }
            LaunchedEffect(Unit) { launch("server-id", true, 2000L) }
        }
        val deadline = System.currentTimeMillis() + 10_000
        while (events.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals(GoogleLoginResult.RequestStart, events.first())
        // No Play services here: the sign-in request fails and the failure is one of the results
        // the login screen turns into a message.
        val last = events.last()
        assertTrue(
            last.toString(),
            last is GoogleLoginResult.ApiError || last == GoogleLoginResult.GoogleServiceNotAvailable ||
                last == GoogleLoginResult.RequestNetWorkError
        )
    }
}
