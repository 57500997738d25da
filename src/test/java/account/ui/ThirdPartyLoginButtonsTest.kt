/*
 * Checks that the Google and Facebook sign-in buttons report a failed sign-in as a toast and never
 * call their success callback. Each test shows one button whose callback sets signedIn, clicks it,
 * then runs the main looper until the failure shows. tearDown ends the screens and drains what is
 * still queued.
 */
package account.ui

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import app.settleMainLooper
import app.showScreen
import com.facebook.internal.FacebookInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The Google and Facebook buttons of the sign-in screens, where no Play services or Facebook app exist. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ThirdPartyLoginButtonsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by the success callbacks; each test instance starts with false.
     */
    private var signedIn = false

    @After
    fun tearDown() = settleMainLooper()

    private fun button(id: Int) = hasText(app.getString(id)) and hasClickAction()

    @Test
    fun withoutPlayServicesTheGoogleButtonShowsTheFailureAndCanBeTriedAgain() {
        showScreen { GoogleLoginButton(Modifier, loading = false, enabled = true) { signedIn = true } }
        rule.onNode(button(account.R.string.google_login)).performClick()
        // No Play services here: the sign-in request fails (or times out) and the screen shows it as a message.
        val deadline = System.currentTimeMillis() + 10_000
        // idleFor advances the main looper's clock by 100 ms, running delayed posts such as a
        // timeout, and the sleep gives background work real time. The loop stops at the first
        // toast or after ten seconds.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertNotNull(ShadowToast.getTextOfLatestToast())
        // After the failure the button must be enabled again, so a retry is possible.
        rule.onNode(button(account.R.string.google_login)).assertIsEnabled()
        assertFalse(signedIn)
    }

    @Test
    fun aFacebookSignInEndingWithoutALoginShowsTheFailure() {
        // The Facebook SDK is started by its provider, as the platform does from the manifest.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = showScreen { FaceBookLoginButton(Modifier, loading = false, enabled = true) { signedIn = true } }
        rule.onNode(button(account.R.string.facebook_login)).performClick()
        rule.waitForIdle()
        // The activity the click launched for the Facebook sign-in; answering it with RESULT_OK
        // but no data gives a result without a login.
        val login = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // Idling the main looper runs the result handling, whose latest toast must be the
        // login_error string.
        assertEquals(app.getString(account.R.string.login_error), ShadowToast.getTextOfLatestToast())
        assertFalse(signedIn)
    }
}
