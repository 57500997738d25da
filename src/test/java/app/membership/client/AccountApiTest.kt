/*
 * Drives the membership ApiClient against a MockWebServer and checks how each call's outcome
 * becomes a result object. The four outcomes are a success envelope, an error code inside the
 * envelope, an HTTP error status and a dropped connection. setUp points
 * NetworkSettings.BASE_URL_PROPERTY at the server before building the client. Every assertion then
 * reads requests from that server, so calls are expected to arrive there even though the builder
 * is given another base URL. tearDown clears the property so it does not reach other tests.
 */
package app.membership.client

import app.api.ApiHttpException
import app.net.NetworkSettings
import com.ellerix.membership.api.bean.UserBean
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountApiTest {

    private val server = MockWebServer()
    private lateinit var client: ApiClient

    @Before
    fun setUp() {
        server.start()
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, server.url("/").toString())
        client = ApiClient.Builder().attach(RuntimeEnvironment.getApplication())
            .baseUrl("https://account-api.example").appId("app").build()
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun loginGoesToTheSettingAndReadsTheEnvelope() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"code":200,"msg":"ok","data":{"member_id":"m1","email":"a@b.c","token":"t1","is_bind":2}}"""
        ))
        // The JSON is snake_case (member_id, is_bind), so the asserts also check how those fields
        // map onto data.
        val result = client.accountApi.userLogin("a@b.c", "pw", "dev", "sc", "app", "en")

        assertTrue(result.isSuccess)
        assertEquals("t1", result.data.token)
        assertEquals(2, result.data.isBind)
        assertEquals("/app/v2/login", server.takeRequest().path)
    }

    @Test
    fun errorCodeIsAFailureWithoutData() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":409,"msg":"wrong password","data":null}"""))
        // Code 409 with null data gives a failed result that keeps the server's code and msg, and
        // dataOrNull returns null instead of data.
        val result = client.accountApi.userLogin("a@b.c", "bad", "dev", "sc", "app", "en")

        assertFalse(result.isSuccess)
        assertEquals(409, result.code)
        assertEquals("wrong password", result.msg)
        assertNull(result.dataOrNull)
    }

    @Test
    fun httpErrorBecomesMinus291() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        // An HTTP 500 is not read as an envelope: the result's code becomes -291 and
        // originThrowable holds the ApiHttpException.
        val result = client.accountApi.getMemberInfo("app")

        assertEquals(-291, result.code)
        assertTrue(result.originThrowable is ApiHttpException)
    }

    @Test
    fun transportFailureBecomesMinus4660() = runBlocking {
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        // DISCONNECT_AT_START closes the socket before any response is sent; the client reports
        // this as code -4660 in the result instead of throwing.
        val result = client.accountApi.getMemberInfo("app")

        assertEquals(-4660, result.code)
        assertFalse(result.isSuccess)
    }

    @Test
    fun aSignedInUserBringsItsMemberWithItsToken() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"id":"7","email":"a@b.c"}}"""))
        // Saving a user with a token is expected to set off a member-info request that carries
        // that token in HEADER_TOKEN. memberFlow then emits the member parsed from the queued
        // reply.
        client.userApi.saveUser(UserBean(memberID = "m1", token = "t1"))

        assertEquals("a@b.c", client.userApi.memberFlow().first()?.email)
        val request = server.takeRequest()
        assertEquals("/app/v2/info", request.path)
        assertEquals("t1", request.getHeader(ApiClient.HEADER_TOKEN))
        // After logout the stored user is gone, so getUserInfo returns null.
        client.logout()
        assertNull(client.userApi.getUserInfo())
    }
}
