/*
 * Renders the shared dialog, error page and empty page inside the app theme, then checks their
 * texts and callbacks. The compose rule launches a ComponentActivity to host the content, so rule
 * order matters. hostActivity, at order 0, has to register that activity with Robolectric's
 * package manager before the compose rule, at order 1, launches it.
 */
package app.ui.components

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ui.theme.LitVideoTheme

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonDialogTest {

    /** The app's manifest does not list the host activity of createComposeRule. */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // addActivityIfNotPresent leaves an existing entry alone, so registering again changes
            // nothing.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun dialogShowsItsTextsAndReportsConfirmAndCancel() {
        var confirmed = 0
        var cancelled = 0
        rule.setContent {
            LitVideoTheme {
                CommonDialogContent(
                    title = { Text("Log out?") },
                    content = { Text("You can log in again at any time.") },
                    cancel = { Text("Cancel") },
                    onCancel = { cancelled++ },
                    confirm = { Text("Confirm") },
                    onConfirm = { confirmed++ },
                )
            }
        }
        rule.onNodeWithText("Log out?").assertExists()
        rule.onNodeWithText("You can log in again at any time.").assertExists()
        // One Confirm click and two Cancel clicks must give counts of 1 and 2. Each click must
        // call its callback exactly once. The Cancel button must also still be there for the
        // second click, since the callbacks here only count.
        rule.onNodeWithText("Confirm").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(1, confirmed)
        assertEquals(2, cancelled)
    }

    @Test
    fun errorPageShowsDefaultTextAndRetries() {
        var retries = 0
        rule.setContent {
            LitVideoTheme {
                defaultErrorPage(onRetry = { retries++ })
            }
        }
        // No text is passed in, so the page must show its default text for the node to be found; a
        // single click must call onRetry once.
        rule.onNodeWithText("Loading failed, tap to retry").performClick()
        assertEquals(1, retries)
    }

    @Test
    fun emptyPageShowsDefaultText() {
        rule.setContent {
            LitVideoTheme {
                defaultEmptyPage()
            }
        }
        rule.onNodeWithText("Nothing here yet").assertExists()
    }
}
