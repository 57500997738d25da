/*
 * Renders three home screens against a StubServer: the home tab, the Me screen and the video
 * library. setUp builds a client, cache, membership client and MediaRepository aimed at the stub.
 * Each test waits for text the stub's data should produce. guestWithPoints signs in a fresh guest
 * and sets its points directly on the stub. tearDown runs pending main-looper work before clearing
 * the network property and closing the stub.
 */
package app.home.ui

import android.app.Application
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.paging.compose.collectAsLazyPagingItems
import app.settleMainLooper
import app.showScreen
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.billing.product.AppVersionUseCase
import app.billing.product.UserVipRepository
import app.components.ShareViewModel
import app.logging.ChannelResolver
import app.membership.client.ApiClient
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.MediaRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import membership.ConfigDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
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
class HomeTabsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Started when the test instance is constructed, so each test's data starts from the stub's
     * initial state.
     */
    private val stub = StubServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var client: ApiClient
    private lateinit var cache: CachedDataStore
    private lateinit var membership: MembershipClient
    private lateinit var repository: MediaRepository

    @Before
    fun setUp() {
        // Set before the client is built, with a trailing slash after the stub's address.
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        client = ApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        cache = CachedDataStore(app, Gson())
        membership = MembershipClient(client)
        repository = MediaRepository(membership, service, client, cache, ChannelResolver(app), app)
    }

    @After
    fun tearDown() {
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    @Test
    fun theHomeTabShowsTheServedCategories() {
        val viewModel = HomeViewModel2(cache, ConfigDataStore(app), repository, app)

        showScreen {
            val state by viewModel.homeState.collectAsState()
            // Only the rendered state is checked; the click and retry handlers do nothing.
            renderHomeState(state, PaddingValues(), onClickVideoItem = { _, _ -> }, onRetry = {})
        }
        // "Portrait" is a category name the stub serves; the test waits up to 10 s for it.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Portrait")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun meShowsTheGuestsPoints() {
        guestWithPoints(4321)
        val vip = UserVipRepository(AccountRepository(client), membership, repository, cache)
        val viewModel = HomeViewModel(AppVersionUseCase(app, repository), vip, cache, app)

        showScreen {
            MeScreenRoute(
                viewModel, ShareViewModel(app), onLogin = {}, onAboutClick = {}, onUserProfile = {},
                onPointsRule = {}, onChargeRecord = {}, onProduct = {}, onActionView = {}, onFeedBack = {}, onBack = {}
            )
        }
        // The points set through guestWithPoints must show up on the Me screen as the text "4321".
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("4321")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theLibraryListsAndDeletesAVideo() {
        guestWithPoints(1000)
        // Creates one video on the stub, so the library has an entry to list.
        runBlocking { repository.generateTextVideo("A calm sea", "", "1:1") }
        val viewModel = HistoryViewModel(UserVipRepository(AccountRepository(client), membership, repository, cache), repository)

        showScreen {
            val videos = viewModel.videoPagingFlow.collectAsLazyPagingItems()
            Column {
                for (i in 0 until videos.itemCount) {
                    // Each loaded item becomes a clickable text that deletes that video.
                    videos[i]?.let { Text("video ${it.createId}", Modifier.clickable { viewModel.deleteVideo(it) }) }
                }
            }
        }
        // Matches any listed item, since every label starts with "video ".
        val listed = hasText("video ", substring = true)
        rule.waitUntil(10_000) { rule.onAllNodes(listed).fetchSemanticsNodes().isNotEmpty() }
        // Clicks the first listed item, deleting it through the view model.
        rule.onNode(listed).performClick()
        // The list must become empty, so the single video is gone from the paged data.
        rule.waitUntil(10_000) { rule.onAllNodes(listed).fetchSemanticsNodes().isEmpty() }
        // The stub's history must also be empty, so the delete reached the server and not just the
        // list.
        assertTrue(runBlocking { repository.fetchVideoHistory(pageIndex = 1, pageSize = 20) }.data.isNullOrEmpty())
    }

    /** Signs in a fresh guest (signing out any user an earlier test left) and gives it points. */
    private fun guestWithPoints(points: Int) {
        // Signs out first so autoLogin creates a guest, then reads that guest's code.
        val guest = runBlocking { client.logout(); repository.autoLogin(); membership.guestFlow().first()!!.tourists_code }
        val form = FormBody.Builder().add("account", guest).add("points", points.toString()).build()
        // Posts the guest's code and the points to the stub's /stub/points endpoint, bypassing the
        // app.
        OkHttpClient().newCall(Request.Builder().url(stub.baseUrl + "/stub/points").post(form).build()).execute().close()
    }
}
