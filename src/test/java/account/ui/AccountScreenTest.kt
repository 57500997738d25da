/*
 * Robolectric UI tests that drive the account screens against a local stub server through real
 * repositories and view models. setUp builds a membership client, a network service, the cached
 * store and the repositories for each test, and viewModel makes a fresh AuthViewModel for sign-in
 * or sign-up. Tests type into fields found by their string resources, wait through waitFor, then
 * check the stub's accounts, the Me screen or the signed-in user.
 */
package account.ui

import account.nav.BindAccountRoute
import android.app.Application
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.SavedStateHandle
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.billing.product.AppVersionUseCase
import app.billing.product.UserVipRepository
import app.components.ShareViewModel
import app.googlelogin.GoogleLoginData
import app.home.ui.HomeViewModel
import app.home.ui.MeScreenRoute
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.MediaRepository
import app.settleMainLooper
import app.showScreen
import app.support.encrypt
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import app.membership.client.ApiClient as MembershipApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * JUnit makes a new instance per test, so each test gets its own started stub, closed in
     * tearDown.
     */
    private val stub = StubServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var accounts: AccountRepository
    private lateinit var viewModel: (Boolean) -> AuthViewModel
    private lateinit var media: MediaRepository
    private lateinit var client: MembershipApiClient
    private lateinit var cache: CachedDataStore

    @Before
    fun setUp() {
        // Set before any client is built and cleared in tearDown, so the address does not carry
        // over to other tests.
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        cache = CachedDataStore(app, Gson())
        // The repositories share this one client and cache with every view model built below.
        media = MediaRepository(MembershipClient(client), service, client, cache, ChannelResolver(app), app)
        accounts = AccountRepository(client)
        // A factory, not one instance: each call builds a new AuthViewModel whose saved state
        // picks sign-in (true) or sign-up, with an empty email.
        viewModel = { login ->
            AuthViewModel(
                accounts, media, cache, ChannelResolver(app),
                SavedStateHandle(mapOf("isDefaultLogin" to login, "accountEmail" to ""))
            )
        }
    }

    @After
    fun tearDown() {
        // Drains posted main-looper work before the stub closes and the property is cleared.
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    /**
     * Checks without asserting: an empty node list means false, so waitFor can poll it.
     */
    private fun shown(id: Int) = rule.onAllNodes(hasText(app.getString(id))).fetchSemanticsNodes().isNotEmpty()

    /** Waits, running what the view model posts to the main looper (the rule's wait leaves those queued). */
    private fun waitFor(done: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(getMainLooper()).idle(); done() }

    /** Shows the account screen on its sign-in (or sign-up) page; returns a check of whether it reported success. */
    private fun open(login: Boolean): () -> Boolean {
        // The callback sets this local, and the returned lambda reads it at call time, so callers
        // see a later success.
        var done = false
        val vm = viewModel(login)
        showScreen {
            AccountScreenRoute(onBack = {}, viewModel = vm, onLoginSuccess = { done = true }, onForgetPassword = {})
        }
        return { done }
    }

    private fun signIn(email: String, password: String) {
        rule.onNodeWithText(app.getString(account.R.string.email)).performTextInput(email)
        rule.onNodeWithText(app.getString(account.R.string.password)).performTextInput(password)
        // Requiring a click action keeps a non-clickable node with the same login text from
        // matching.
        rule.onNode(hasText(app.getString(account.R.string.login)) and hasClickAction()).performClick()
    }

    @Test
    fun aWrongPasswordIsShownAndDoesNotSignIn() {
        // check throws if registering failed, ending the test before any UI runs; this account
        // gets the plain "secret1".
        runBlocking { check(accounts.register("ann@example.com", "secret1", "", "").isSuccess) }
        val signedIn = open(login = true)
        signIn("ann@example.com", "wrong12")
        // Waits for the password_invalid text; signedIn must then still be false.
        waitFor { shown(account.R.string.password_invalid) }
        assertFalse(signedIn())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signUpFromTheSignInPageShowsTheAccountOnMeThenSignsInWithTheSamePassword() {
        val signedUp = open(login = true)
        // Scrolls to the combined text and clicks at 90% of its width and half its height rather
        // than at its centre.
        rule.onNodeWithText(app.getString(account.R.string.dont_have_account, app.getString(account.R.string.sign_up)))
            .performScrollTo().performTouchInput { click(percentOffset(0.9f, 0.5f)) }
        rule.onNodeWithText(app.getString(account.R.string.email)).performTextInput("bob@example.com")
        rule.onNodeWithText(app.getString(account.R.string.password)).performTextInput("secret1")
        rule.onNodeWithText(app.getString(account.R.string.confirm_password)).performTextInput("secret1")
        rule.onNode(hasText(app.getString(account.R.string.signup_button)) and hasClickAction()).performScrollTo().performClick()
        waitFor { signedUp() }
        // A reported success is not enough: the stub must have stored the new address.
        assertNotNull(stub.accounts.find("bob@example.com"))
        // A separate HomeViewModel over the same client and cache, so the Me screen shows the
        // account the sign-up left in place.
        val me = HomeViewModel(AppVersionUseCase(app, media), UserVipRepository(accounts, MembershipClient(client), media, cache), cache, app)
        showScreen {
            MeScreenRoute(me, ShareViewModel(app), onLogin = {}, onAboutClick = {}, onUserProfile = {}, onPointsRule = {},
                onChargeRecord = {}, onProduct = {}, onActionView = {}, onFeedBack = {}, onBack = {})
        }
        // !hasSetTextAction skips text fields, so only a displayed label with the address counts.
        waitFor { rule.onAllNodes(hasText("bob@example.com") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

        // A second sign-in with the same password shows the sign-up stored it.
        val signedIn = open(login = true)
        signIn("bob@example.com", "secret1")
        waitFor { signedIn() }
    }

    @Test
    fun aGoogleSignInIsBoundToAnEmailAccountAndThenSignsInByItself() {
        // Unlike the first test, the account is registered with "secret1".encrypt(); the bind page
        // is later typed the plain "secret1".
        runBlocking { check(accounts.register("dan@example.com", "secret1".encrypt(), "", "").isSuccess) }
        bindGoogleSignIn("dan@example.com", account.R.string.bind_button)
    }

    /**
     * This address has no account, so the test expects the recovery bind button instead of
     * bind_button.
     */
    @Test
    fun aGoogleSignInWithANewAddressIsRecoveredAndBoundThenSignsInByItself() =
        bindGoogleSignIn("eve@example.com", account.R.string.recovery_bind_button)

    /** Google's sign-in of [email] goes to the bind page, whose check of the address offers [button] for the password. */
    private fun bindGoogleSignIn(email: String, button: Int) {
        // The same Google data serves both logins below; only the email differs between tests.
        val google = GoogleLoginData("Dan", null, null, "google-token-1", email, null, null)
        val thirdParty = ThirdPartyLoginViewModel(accounts, media, cache, ChannelResolver(app), SavedStateHandle())
        var route: BindAccountRoute? = null
        var signedIn = false
        // The screen's collector, with the bind route built as the account graph builds it.
        val events = LoginEventCollector({ signedIn = true }) { email, name, photo, state, type ->
            route = BindAccountRoute(email, name ?: "", photo ?: "", type, state ?: "")
        }
        // Collects on the main dispatcher until cancelled at the end; immediate delivers events at
        // once when already on the main thread.
        val collecting = CoroutineScope(Dispatchers.Main.immediate).launch { thirdParty.eventFlow.collect(events) }
        thirdParty.loginWithGoogle(google)
        // The first Google login with an unbound address must produce a bind route rather than a
        // sign-in.
        waitFor { route != null }

        var bound = false
        // Feeds the route's fields under the saved-state keys the bind view model reads, as
        // navigation would.
        val bind = EmailLoginViewModel(accounts, media, cache, SavedStateHandle(mapOf(
            "email" to route!!.email, "userName" to route!!.userName, "headPhoto" to route!!.headPhoto,
            "loginType" to route!!.loginType, "accessID" to route!!.accessID)))
        showScreen {
            BindAccountScreenRoute(bind, onLoginSuccess = { bound = true }, onBack = {})
        }
        rule.onNode(hasText(app.getString(account.R.string.check_email_button)) and hasClickAction()).performClick()
        // Waiting for the expected button also checks which branch the address check chose.
        waitFor { shown(button) }
        rule.onNodeWithText(app.getString(account.R.string.password)).performTextInput("secret1")
        rule.onNode(hasText(app.getString(button)) and hasClickAction()).performClick()
        waitFor { bound }

        // Logging out first means the next Google login cannot reuse the bind step's session.
        runBlocking { client.logout() }
        thirdParty.loginWithGoogle(google)
        waitFor { signedIn }
        collecting.cancel()
        // The signed-in user must be the bound email account.
        assertEquals(email, runBlocking { client.userApi.getUserInfo() }?.email)
    }
}
