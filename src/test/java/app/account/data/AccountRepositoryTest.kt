/*
 * Tests AccountRepository against a MockWebServer. Each test queues canned JSON replies, calls one
 * repository method, then checks the recorded requests and what the ApiClient now holds for the
 * user. MockWebServer serves replies in the order they were queued. A sign-in therefore needs two
 * of them: the login reply carrying the token, then a reply of {"id":"7"} to the request that
 * follows it. setUp points the network setting at the server and signs out before each test.
 * tearDown clears that setting and stops the server.
 */
package app.account.data

import android.net.Uri
import android.os.Looper
import app.image2.ImageLoaders
import app.membership.client.ApiClient
import app.net.NetworkSettings
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountRepositoryTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server with an empty
     * queue.
     */
    private val server = MockWebServer()
    private lateinit var client: ApiClient
    private lateinit var repository: AccountRepository

    @Before
    fun setUp() {
        server.start()
        // Set before the client and repository are built, so anything reading the setting sees
        // this server's address; the requests the assertions inspect reach it through this
        // setting, not through the baseUrl given below.
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, server.url("/").toString())
        client = ApiClient.Builder().attach(RuntimeEnvironment.getApplication())
            .baseUrl("https://account-api.example").appId("app").build()
        repository = AccountRepository(client)
        // Clears any user a previous test stored, so a later null check on getUserInfo reflects
        // only the current test.
        runBlocking { client.logout() }
    }

    @After
    fun tearDown() {
        // Cleared so later test classes in the same JVM don't inherit the address of a server that
        // is shut down next.
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun emailSignInStoresTheUser() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"member_id":"m1","email":"a@b.c","token":"t1"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"id":"7"}}"""))
        val result = repository.verifyCode("a@b.c", "secret")

        assertTrue(result.isSuccess)
        // takeRequest returns requests in arrival order, so this is the login, not the follow-up
        // request.
        val request = server.takeRequest()
        assertEquals("/app/v2/login", request.path)
        assertTrue(request.body.readUtf8().contains("email=a%40b.c"))
        // The stored token is the one from the login reply's data, t1.
        assertEquals("t1", client.userApi.getUserInfo()?.token)
    }

    @Test
    fun refusedSignInStoresNothing() = runBlocking {
        // The HTTP status stays at MockResponse's default of 200, so the failure the test expects
        // comes from the body's code of 409.
        server.enqueue(MockResponse().setBody("""{"code":409,"msg":"wrong password","data":null}"""))
        val result = repository.verifyCode("a@b.c", "bad")

        assertFalse(result.isSuccess)
        assertNull(client.userApi.getUserInfo())
    }

    @Test
    fun registerStoresTheNewUser() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"member_id":"m2","email":"n@b.c","token":"t2"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"id":"7"}}"""))
        // The two empty arguments and the store name are passed as they are; only the path and the
        // stored token are checked.
        val result = repository.register("n@b.c", "secret", "", "", "Google Store")

        assertTrue(result.isSuccess)
        assertEquals("/app/v2/register", server.takeRequest().path)
        assertEquals("t2", client.userApi.getUserInfo()?.token)
    }

    @Test
    fun anUploadedAvatarBecomesTheMembersPhotoAndLoads() = runBlocking {
        // signIn also drains its two requests, so the takeRequest calls below see only the avatar
        // requests.
        signIn()
        val photo = server.url("/files/a.png").toString()
        // The returned URL points at this same server, so the image load later in the test is
        // served by it.
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"url":"$photo"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":"success"}"""))
        val app = RuntimeEnvironment.getApplication()
        val sample = File("stubs/media/sample.png")

        assertTrue(repository.uploadAvatar(app, Uri.fromFile(sample)).isSuccess)
        assertEquals("/app/v2/upload-avatar", server.takeRequest().path)
        // The second request sets the photo: its body must carry head_photo= followed by the
        // URI-encoded URL from the upload reply.
        assertTrue(server.takeRequest().body.readUtf8().contains("head_photo=" + Uri.encode(photo)))
        // The member flow's first emission already carries the new photo, so the repository
        // updates the stored member before uploadAvatar returns.
        assertEquals(photo, client.userApi.memberFlow().first()?.headPhoto)
        // The screens ask for it over https (ImageLoaders.rememberImgUrl); the network setting brings it here.
        server.enqueue(MockResponse().setBody(Buffer().write(sample.readBytes())))
        val request = ImageRequest.Builder(app).data(photo.replace("http:", "https:")).build()
        val load = ImageLoaders.createImageLoader(app).enqueue(request).job
        // The load only finishes as the main looper is advanced, so the loop idles it in 10 ms
        // steps until the job completes.
        while (!load.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // getCompleted is valid here because the loop exits only once the job has completed.
        assertTrue(load.getCompleted() is SuccessResult)
    }

    @Test
    fun anAccountCallRefusedForItsLoginEndsIt() = runBlocking {
        signIn()
        // Collects every reason handed to the callback, so the final check also proves it fired
        // exactly once.
        val reasons = ArrayList<LogoutReason>()
        repository.setCallback { reasons += it }
        // The only reply queued answers updateName with code 403 and the message "login invalid".
        server.enqueue(MockResponse().setBody("""{"code":403,"msg":"login invalid","data":null}"""))

        assertFalse(repository.updateName("Ann").isSuccess)
        // The sign-out may land after updateName returns, so the test waits up to 5 s for the user
        // flow to emit null.
        withTimeout(5000) { client.userApi.userFlow().first { it == null } }
        assertEquals(listOf(LogoutReason.LOGIN_INVALID), reasons)
    }

    private suspend fun signIn() {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"member_id":"m1","email":"a@b.c","token":"t1"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"id":"7"}}"""))
        repository.verifyCode("a@b.c", "secret")
        // Consumes the login request and its follow-up, so each caller's takeRequest starts from
        // its own requests.
        repeat(2) { server.takeRequest() }
    }
}
