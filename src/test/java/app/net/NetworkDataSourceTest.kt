/*
 * Exercises the NetworkDataSource that NetworkModule builds on top of the membership client. Every
 * call is answered by a MockWebServer that BASE_URL_PROPERTY points to. The tests cover envelope
 * parsing, the path each call reaches, how a transport failure is mapped, and the login-invalid
 * flow. In that flow, LoginInvalidHandler is given the service client and reports a LoginInvalid.
 * setUp must build membership first, because serviceClient and networkDataSource are both derived
 * from it.
 */
package app.net

import app.membership.client.ApiClient as MembershipClient
import app.account.data.AccountRepository
import app.login.LoginInvalidHandler
import com.ellerix.membership.api.bean.UserBean
import com.fennovia.data.model.LoginInvalid
import com.fennovia.data.net.NetworkDataSource
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkDataSourceTest {

    private val server = MockWebServer()
    private lateinit var membership: MembershipClient
    private lateinit var http: ApiClient
    private lateinit var service: NetworkDataSource

    @Before
    fun setUp() {
        server.start()
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, server.url("/").toString())
        membership = MembershipClient.Builder().attach(RuntimeEnvironment.getApplication())
            .baseUrl(NetworkModule.ACCOUNT_BASE_URL).appId(NetworkModule.APP_ID).build()
        http = NetworkModule.serviceClient(membership)
        service = NetworkModule.networkDataSource(http)
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun usageInfoIsReadFromTheEnvelope() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"code":200,"msg":"","data":{"free_times":3,"is_vip_v3":0,"vip_times":5,"total_times":8,"member_id":"m1","is_bing":1}}"""
        ))
        // total_times is 8, and free_times plus vip_times is also 8, so either source gives the
        // asserted totalAvailablePoints. is_bing 1 is the field behind the hasBind check.
        val result = service.getUserUsageInfo()

        assertTrue(result.isSuccess)
        assertEquals(8L, result.data.totalAvailablePoints)
        assertTrue(result.data.hasBind)
        assertEquals("/lit-video/get-user-info", server.takeRequest().path)
    }

    @Test
    fun absoluteUrlKeepsPathAndQuery() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":1004,"msg":"out of points"}"""))
        // Code 1004 in an envelope with no data gives a failed result carrying 1004. The call is
        // expected to reach /api/tool/ip_info on this server.
        val result = service.getLocalIpCountry("t", "1")

        assertFalse(result.isSuccess)
        assertEquals(1004, result.code)
        assertEquals("/api/tool/ip_info", server.takeRequest().path)
    }

    @Test
    fun transportFailureBecomesMinus4660() = runBlocking {
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertEquals(-4660, service.getHomeList().code)
    }

    @Test
    fun loginInvalidCodeSignsOut() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":403,"msg":"login invalid"}"""))
        // saveUser sets off a request of its own, and takeRequest waits for it. That request uses
        // up the first queued 403 before the handler exists, so the next takeRequest sees the
        // usage call.
        membership.userApi.saveUser(UserBean(memberID = "m1", token = "stale"))
        server.takeRequest()
        val reported = mutableListOf<LoginInvalid>()
        val handler = LoginInvalidHandler(http, membership, AccountRepository(membership))
        handler.onInvalidLogin = { reported += it }
        handler.register()
        server.enqueue(MockResponse().setBody("""{"code":403,"msg":"login invalid"}"""))

        // The second 403 reaches the registered handler. The request still carries the stale
        // token, and exactly one Expired is reported because the first 403 arrived before
        // register.
        assertEquals(403, service.getUserUsageInfo().code)
        assertEquals("stale", server.takeRequest().getHeader(MembershipClient.HEADER_TOKEN))
        assertEquals(listOf(LoginInvalid.Expired), reported)
        handler.unregister()
    }
}
