/*
 * Checks that the recharge-record screen pages through a signed-in member's points log. The test
 * wires the same repositories onto a StubServer and registers an account. It posts 25 balance
 * changes to the stub's points endpoint, then shows RechargeRecordScreenRoute with a
 * PagedVipViewModel. It waits for the newest entry before scrolling to the oldest.
 */
package account.ui

import android.app.Application
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.billing.product.UserVipRepository
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.MediaRepository
import app.settleMainLooper
import app.showScreen
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubServer
import app.membership.client.ApiClient as MembershipApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RechargeRecordScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = StubServer().start()

    @After
    fun tearDown() {
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    @Test
    fun theSignedInMembersPointsLogIsPagedThrough() {
        // Set inside the test before any client is built. tearDown clears it after draining the
        // main looper and before the stub closes.
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        val app = RuntimeEnvironment.getApplication()
        val client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        val cache = CachedDataStore(app, Gson())
        val membership = MembershipClient(client)
        val accounts = AccountRepository(client)
        // The same cache is handed to UserVipRepository below, together with the membership client
        // and this MediaRepository.
        val media = MediaRepository(membership, service, client, cache, ChannelResolver(app), app)
        // check aborts the test if registration fails, before any points are posted.
        runBlocking { check(accounts.register("bob@example.com", "secret1", "", "").isSuccess) }
        // 25 entries, more than a page of 20: the balance set to 1, 4, 9 … 625 logs +1, +3, +5 … +49.
        for (i in 1..25) OkHttpClient().newCall(
            Request.Builder().url(stub.baseUrl + "/stub/points")
                .post(FormBody.Builder().add("account", "bob@example.com").add("points", "${i * i}").build()).build()
        ).execute().close()

        showScreen {
            RechargeRecordScreenRoute(
                onBack = {}, onProduct = {},
                viewModel = PagedVipViewModel(UserVipRepository(accounts, membership, media, cache), media)
            )
        }
        // The view model's results are posted to the main looper, which the rule's wait leaves queued.
        rule.waitUntil(10_000) { shadowOf(getMainLooper()).idle(); rule.onAllNodes(hasText("Points set")).fetchSemanticsNodes().isNotEmpty() }
        // Waits for the newest entry, 625 − 576 = 49, before scrolling. The oldest, 1 − 0 = 1, is
        // the 25th entry and lies past the first page of 20.
        rule.waitUntil(5_000) { shadowOf(getMainLooper()).idle(); rule.onAllNodes(hasText("+49")).fetchSemanticsNodes().isNotEmpty() }
        // The oldest entry is on the second page.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("+1"))
    }
}
