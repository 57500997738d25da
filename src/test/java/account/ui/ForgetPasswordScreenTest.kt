/*
 * Checks that asking for a reset code for an address with no account makes the forgotten-password
 * screen show the account-not-found message. setUp points the network settings at this instance's
 * StubServer and builds an AccountRepository over an ApiClient. The test types into the email
 * field and taps get-code. tearDown ends the screens and drains the main looper before the
 * property is cleared and the stub closed.
 */
package account.ui

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.account.data.AccountRepository
import app.membership.client.ApiClient
import app.net.NetworkSettings
import app.settleMainLooper
import app.showScreen
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForgetPasswordScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = StubServer().start()
    private lateinit var repository: AccountRepository

    @Before
    fun setUp() {
        // A JVM-wide system property, so it is set before the client is built and cleared in
        // tearDown, keeping it from reaching later tests of the same process.
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        val client = ApiClient.Builder().attach(RuntimeEnvironment.getApplication())
            .baseUrl("https://account-api.example").appId("app").build()
        repository = AccountRepository(client)
    }

    @After
    fun tearDown() {
        // Runs before the stub closes, so main-looper work the screen still has queued is drained
        // while requests can still be answered.
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    /**
     * Returns a Boolean instead of asserting, so waitUntil can poll it while the message is still
     * absent.
     */
    private fun hasText(id: Int) = rule.onAllNodes(
        androidx.compose.ui.test.hasText(RuntimeEnvironment.getApplication().getString(id))
    ).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun anUnknownAddressIsShown() {
        val app = RuntimeEnvironment.getApplication()
        showScreen {
            ForgetPasswordScreenRoute(EmailAuthViewModel(repository, app), onBack = {}, onRegister = {})
        }
        rule.onNodeWithText(app.getString(account.R.string.email)).performTextInput("nobody@example.com")
        rule.onNodeWithText(app.getString(account.R.string.get_code)).performClick()
        rule.waitUntil(5_000) { hasText(account.R.string.account_not_exist) }
    }
}
