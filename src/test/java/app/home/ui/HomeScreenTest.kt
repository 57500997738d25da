package app.home.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.account.data.MembershipClient
import app.logging.ChannelResolver
import app.membership.client.ApiClient
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.MediaRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import membership.ConfigDataStore
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = StubServer().start()

    @Before
    fun setUp() {
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    @Test
    fun theHomeTabShowsTheServedCategories() {
        val app = RuntimeEnvironment.getApplication()
        val client = ApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        val cache = CachedDataStore(app, Gson())
        val repository = MediaRepository(MembershipClient(client), service, client, cache, ChannelResolver(app), app)
        val viewModel = HomeViewModel2(cache, ConfigDataStore(app), repository, app)

        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            val state by viewModel.banners.collectAsState()
            renderHomeState(state, PaddingValues(), onClickVideoItem = { _, _ -> }, onRetry = {})
        }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Portrait")).fetchSemanticsNodes().isNotEmpty() }
    }
}
