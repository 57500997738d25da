/*
 * Runs AvatarTaskUseCase's text-to-video job against a StubServer, built from the same
 * repositories the app wires together. setUp points networking at the stub through the base URL
 * property and registers one member. Each test sets that member's points on the stub directly,
 * runs the job, and checks the returned code and whether the start callback fired. The job runs on
 * an IO coroutine while the test thread turns the main looper.
 */
package app.avatar

import android.app.Application
import android.os.Looper
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.billing.product.UserVipRepository
import app.billing.product.VideoTranscoder
import app.billing.product.VideoUploader
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.MediaRepository
import app.network.data.OssUploader
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import com.fennovia.data.model.ProgressBean
import com.mfccgroup.android.httpclient.adapter.API
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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
class AvatarTaskUseCaseTest {

    /**
     * Started when the test instance is constructed and closed in tearDown, so each test has its
     * own server.
     */
    private val stub = StubServer(jobMillis = 0).start()
    private lateinit var useCase: AvatarTaskUseCase

    @Before
    fun setUp() {
        // The trailing slash is appended to the stub's address; the property is set before any
        // client is built.
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        val app = RuntimeEnvironment.getApplication()
        val client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        val membership = MembershipClient(client)
        val accounts = AccountRepository(client)
        val cache = CachedDataStore(app, Gson())
        val media = MediaRepository(membership, service, client, cache, ChannelResolver(app), app)
        val transcoder = VideoTranscoder(app, accounts)
        val uploader = VideoUploader(accounts, membership, OssUploader(service, app), transcoder, app)
        useCase = AvatarTaskUseCase(accounts, media, uploader, UserVipRepository(accounts, membership, media, cache), transcoder, app)
        // Registration must succeed: setPoints looks this email up on the stub and fails with a
        // null assertion if it is absent.
        runBlocking { accounts.register("maker@example.com", "secret", "", "") }
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    /**
     * Writes the balance straight into the stub's job records for the registered account,
     * bypassing the app.
     */
    private fun setPoints(points: Int) = stub.jobs.setBalance(stub.accounts.find("maker@example.com")!!, points)

    // The job runs off the main thread while the test turns the main looper, which the VIP refresh
    // at the end of a job posts to.
    private fun textToVideo(onStart: (Long) -> Unit): API<ProgressBean> {
        // async on Dispatchers.IO keeps the job off the test thread, which is busy turning the
        // main looper below.
        val job = CoroutineScope(Dispatchers.IO).async {
            // Only the callback's second argument, the job id, is forwarded to onStart.
            useCase.runVideoJobWithDefaults(null, "anime", "a cat on a boat", 5, "16:9") { _, id -> onStart(id) }
        }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The job has already completed, so await returns its value or rethrows its failure
        // without waiting.
        return runBlocking { job.await() }
    }

    @Test
    fun aTextToVideoJobEndsWithTheServedVideo() {
        setPoints(500)
        var started = 0L

        val result = textToVideo { started = it }

        assertEquals(200, result.code)
        // A positive id shows the start callback ran with the id the server assigned.
        assertTrue(started > 0)
        // The video URL must be one served by the stub, not an external address.
        assertTrue(result.data!!.video_url!!.startsWith(stub.baseUrl))
    }

    @Test
    fun withNoPointsTheServerRefusesAndNoJobStarts() {
        setPoints(0)
        var started = false

        val result = textToVideo { started = true }

        // With no points the server's refusal code 1004 comes back as the result, and the start
        // callback never runs.
        assertEquals(1004, result.code)
        assertFalse(started)
    }
}
