package account.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.MediaRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StubServer
import app.membership.client.ApiClient as MembershipApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = StubServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var viewModel: AuthViewModel
    private lateinit var accounts: AccountRepository

    @Before
    fun setUp() {
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        val client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        val cache = CachedDataStore(app, Gson())
        val media = MediaRepository(MembershipClient(client), service, client, cache, ChannelResolver(app), app)
        accounts = AccountRepository(client)
        viewModel = AuthViewModel(
            accounts, media, cache, ChannelResolver(app),
            SavedStateHandle(mapOf("isDefaultLogin" to true, "accountEmail" to ""))
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    private fun shown(id: Int) = rule.onAllNodes(hasText(app.getString(id))).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aWrongPasswordIsShownAndDoesNotSignIn() {
        runBlocking { check(accounts.register("ann@example.com", "secret1", "", "").isSuccess) }
        var signedIn = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            AccountScreenRoute(onBack = {}, viewModel = viewModel, onLoginSuccess = { signedIn = true }, onForgetPassword = {})
        }
        rule.onNodeWithText(app.getString(account.R.string.email)).performTextInput("ann@example.com")
        rule.onNodeWithText(app.getString(account.R.string.password)).performTextInput("wrong12")
        rule.onNode(hasText(app.getString(account.R.string.login)) and hasClickAction()).performClick()
        rule.waitUntil(5_000) { shown(account.R.string.password_invalid) }
        assertFalse(signedIn)
    }
}
