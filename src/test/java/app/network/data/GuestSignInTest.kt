/*
 * Runs MediaRepository.autoLogin against a MockWebServer whose dispatcher answers by path. Because
 * of this, the guest report, guest info and usage calls can come in any order and any number of
 * times. The guest info reply carries the guest JSON encrypted with CryptoUtils, so autoLogin has
 * to decrypt it before the guest is stored. The asserts follow the outcome into three places: the
 * membership guest flow, GuestCodeStore, and the cached usage info.
 */
package app.network.data

import app.account.data.MembershipClient
import app.guest.GuestCodeStore
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.net.NetworkSettings
import app.support.CryptoUtils
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import app.membership.client.ApiClient as MembershipApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GuestSignInTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        val guest = """{"id":"1","tourists_code":"g1","software_code":"app","vip_type":0,"vip_type_of_product":0}"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                when (request.path!!.substringBefore('?')) {
                    "/v2/report-data" -> """{"code":200,"data":{"tourists_code":"g1","tourists_id":"1","is_create":1}}"""
                    "/app/v2/get-tourists-info" -> """{"code":200,"data":{"info":"${CryptoUtils.encrypt(guest)}"}}"""
                    "/lit-video/get-user-info" ->
                        """{"code":200,"data":{"free_times":3,"is_vip_v3":0,"vip_times":0,"total_times":3,"member_id":"m","is_bing":0}}"""
                    else -> """{"code":404,"msg":"unknown"}"""
                }
            )
        }
        server.start()
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun autoLoginCreatesTheGuestAndCachesItsUsage() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        val membership = MembershipClient(client)
        val cache = CachedDataStore(app, Gson())
        val repository = MediaRepository(membership, service, client, cache, ChannelResolver(app), app)

        // The three replies give tourists_code g1 twice and free_times 3, the exact values the
        // asserts look for.
        val result = repository.autoLogin()

        assertTrue(result.isSuccess)
        assertEquals("g1", membership.guestFlow().first()?.tourists_code)
        assertEquals("g1", GuestCodeStore.codeFlow.value)
        // free_times 3 only comes from the get-user-info reply, so autoLogin must also fetch usage
        // and cache it.
        assertEquals(3L, cache.usageInfoFlow.first()?.freeTimes)
    }
}
