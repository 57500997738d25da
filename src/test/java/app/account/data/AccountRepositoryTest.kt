package app.account.data

import app.membership.client.ApiClient
import app.net.NetworkSettings
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
class AccountRepositoryTest {

    private val server = MockWebServer()
    private lateinit var client: ApiClient
    private lateinit var repository: AccountRepository

    @Before
    fun setUp() {
        server.start()
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, server.url("/").toString())
        client = ApiClient.Builder().attach(RuntimeEnvironment.getApplication())
            .baseUrl("https://account-api.example").appId("app").build()
        repository = AccountRepository(client)
        runBlocking { client.logout() }
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun emailSignInStoresTheUser() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"member_id":"m1","email":"a@b.c","token":"t1"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"id":"7"}}"""))
        val result = repository.verifyCode("a@b.c", "secret")

        assertTrue(result.isSuccess)
        val request = server.takeRequest()
        assertEquals("/app/v2/login", request.path)
        assertTrue(request.body.readUtf8().contains("email=a%40b.c"))
        assertEquals("t1", client.userApi.getUserInfo()?.token)
    }

    @Test
    fun refusedSignInStoresNothing() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":409,"msg":"wrong password","data":null}"""))
        val result = repository.verifyCode("a@b.c", "bad")

        assertFalse(result.isSuccess)
        assertNull(client.userApi.getUserInfo())
    }

    @Test
    fun registerStoresTheNewUser() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"member_id":"m2","email":"n@b.c","token":"t2"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"id":"7"}}"""))
        val result = repository.register("n@b.c", "secret", "", "", "Google Store")

        assertTrue(result.isSuccess)
        assertEquals("/app/v2/register", server.takeRequest().path)
        assertEquals("t2", client.userApi.getUserInfo()?.token)
    }
}
