/*
 * Runs creation jobs end to end under Robolectric. The job screen's view model asks for a job,
 * AIJobService runs it through AvatarTaskUseCase, and StubServer receives the uploads and job
 * requests and serves the results. setUp wires one object graph around StubServer and registers a
 * user with a balance: the membership client, repositories, uploader, transcoder, VIP repository
 * and use case. runJob, startRequestedJob and waitFor make up the shared path. That path shows a
 * screen, starts the service by hand from the intent the app asked for, and idles the main looper
 * until the expected outcome appears. Gallery receives what the preview saves to the media store.
 */
package com.fennovia.func.ui.job

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasText
import androidx.navigation.NavHostController
import app.billing.product.ProductRepository
import app.billing.product.SubscriptionPurchase
import app.billing.product.UserVipInfo
import app.home.components.BannerPurchaseViewModel
import app.home.ui.HistoryViewModel
import app.home.ui.MyLibraryRoute
import com.ellerix.membership.repository.PaymentRepository
import com.fennovia.home.nav.HomeRoute
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.avatar.AvatarTaskUseCase
import app.billing.product.UserVipRepository
import app.billing.product.VideoTranscoder
import app.billing.product.ConfigRefresher
import app.billing.product.VideoUploader
import app.billing.product.VideoUriProvider
import app.avatar2.VideoPreviewScreen
import app.avatar2.VideoPreviewViewModel
import app.components.ShareViewModel
import app.image2.LocalNavController
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.AIJobEventRepository
import app.network.data.GlobalEventRepository
import app.network.data.MediaRepository
import app.network.data.OssUploader
import app.settleMainLooper
import app.showScreen
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.net.NetworkDataSource
import com.fennovia.data.repository.AIJobType
import com.fennovia.func.nav.CustomNavType
import com.fennovia.func.nav.VideoJobRoute
import com.fennovia.func.nav.VideoPreviewRoute
import com.google.gson.Gson
import java.io.File
import kotlin.reflect.typeOf
import kotlinx.coroutines.runBlocking
import membership.ConfigDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import app.membership.client.ApiClient as MembershipApiClient

/** Creation jobs as the hub hands them to the job screen, run by the job service against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreationJobsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * JUnit builds one instance per test, so each test starts its own StubServer, and tearDown
     * closes it.
     */
    private val stub = StubServer(jobMillis = 0).start()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The same AIJobEventRepository goes to every VideoJobViewModel and to each AIJobService
     * started here, so the screen and the service share one event source.
     */
    private val events = AIJobEventRepository()
    private lateinit var service: NetworkDataSource
    private lateinit var vip: UserVipRepository
    private lateinit var useCase: AvatarTaskUseCase
    private lateinit var accounts: AccountRepository
    private lateinit var media: MediaRepository
    private lateinit var transcoder: VideoTranscoder
    private lateinit var client: MembershipApiClient
    private lateinit var membership: MembershipClient
    private lateinit var cache: CachedDataStore

    @Before
    fun setUp() {
        // The property is set before any client is built, so every client in the graph talks to
        // StubServer.
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl)
        client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        membership = MembershipClient(client)
        accounts = AccountRepository(client)
        cache = CachedDataStore(app, Gson())
        media = MediaRepository(membership, service, client, cache, ChannelResolver(app), app)
        transcoder = VideoTranscoder(app, accounts)
        vip = UserVipRepository(accounts, membership, media, cache)
        useCase = AvatarTaskUseCase(accounts, media, VideoUploader(accounts, membership, OssUploader(service, app), transcoder, app), vip, transcoder, app)
        // register goes through the app's repository to StubServer. stub.accounts can only find
        // the account once that call has returned, and then it gets a balance of 1000.
        runBlocking { accounts.register("maker@example.com", "secret", "", "") }
        stub.jobs.setBalance(stub.accounts.find("maker@example.com")!!, 1000)
    }

    @After
    fun tearDown() {
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    private fun local(name: String): String =
        Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(File("stubs/media/$name").readBytes()) }).toString()

    /**
     * Opens the job screen on [route], runs the service job its view model starts and returns the
     * preview the screen opens.
     */
    private fun runJob(route: VideoJobRoute): VideoPreviewRoute {
        var preview: VideoPreviewRoute? = null
        showScreen {
            val nav = rememberNavController()
            CompositionLocalProvider(LocalNavController provides nav) {
                // The route can carry a nullable VideoTemplateBean, which Navigation can only put
                // into a route through a custom NavType. NavHost and the composable get the same
                // map so that both decode it the same way.
                NavHost(nav, startDestination = route, typeMap = mapOf(typeOf<VideoTemplateBean?>() to CustomNavType.videoTemplateBeanType)) {
                    composable<VideoJobRoute>(typeMap = mapOf(typeOf<VideoTemplateBean?>() to CustomNavType.videoTemplateBeanType)) {
                        // onVideoPreview only records the route. The screen stays on the job, and
                        // runJob returns what the app would have navigated to.
                        VideoJobScreen(onBack = {}, onLibrary = {}, onVideoPreview = { preview = it }, onProduct = {},
                            viewModel = viewModel { VideoJobViewModel(app, events, vip, createSavedStateHandle()) })
                    }
                }
            }
        }
        // Robolectric records services started with startService but does not run them, so the job
        // runs only once startRequestedJob starts it.
        startRequestedJob()
        waitFor("no preview opened") { preview != null }
        return preview!!
    }

    /** Starts the job service as Android would for the job the screen asked for. */
    private fun startRequestedJob() {
        // waitForIdle lets composition and the view model run, so the start request is recorded
        // before nextStartedService is read. nextStartedService also removes the intent it
        // returns, so a later call does not see it again.
        rule.waitForIdle()
        val intent = shadowOf(app).nextStartedService
        // buildService(...).get() returns the instance without running onCreate. The fields the
        // service needs are therefore set by hand, to the same events and use case the test built.
        val jobService = Robolectric.buildService(AIJobService::class.java, intent).get()
        jobService.aiJob = events
        jobService.videoUseCase = useCase
        // Flags 0 and startId 1 are what a first plain start passes.
        jobService.onStartCommand(intent, 0, 1)
    }

    /** Runs the main looper until [done], for at most 30 s. */
    private fun waitFor(failure: String, done: () -> Boolean) {
        // Tasks posted to the main looper run only when it is idled. Each pass idles it, then
        // sleeps 20 ms so other threads can post their results. The loop gives up after 30 s of
        // real time.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The failure message adds the latest toast text, which shows any error the app displayed
        // that way.
        check(done()) { "$failure (last toast: ${ShadowToast.getTextOfLatestToast()})" }
    }

    @Test
    fun anImageToVideoJobUploadsTheImageAndOpensThePreviewOfTheServedVideo() {
        val image = local("sample.png")

        val preview = runJob(VideoJobRoute(videoJobType = AIJobType.VideoPrompt, imageUri1 = image, customPrompt = "a cat waves",
            customDuration = 10, source = "ImageToVideo"))

        // single() also asserts that the run made exactly one job.
        val job = stub.jobs.jobs.single()
        assertEquals("do-image-video", job.endpoint)
        assertEquals("a cat waves", job.params["prompt"])
        // customDuration is the Int 10 on the route and arrives among the job params as the string
        // 10.
        assertEquals("10", job.params["duration"])
        // img_url must name content that StubServer holds with a nonzero size. That shows the
        // local image was uploaded before the job was requested.
        assertTrue(stub.content.size(job.params["img_url"]) > 0)
        // The preview route ties together the job's id, its input URL and its result. The result
        // URL must itself be served with content.
        assertEquals(job.id, preview.recordId)
        assertEquals(job.params["img_url"], preview.originUrl)
        assertEquals(job.result, preview.resultUrl)
        assertTrue(stub.content.size(preview.resultUrl) > 0)
    }

    @Test
    fun eachOtherCreationToolCreatesItsJobWithTheInputsGiven() {
        val image = local("sample.png")
        val video = local("sample.mp4")
        // Template 101 is read from StubServer through the app's own service, so the AIEffects
        // route carries the bean as the server returns it.
        val effect = runBlocking { service.getTemplateDetail("101") }.data!!
        // Each tool's route as the hub builds it; the fields the stand-in must receive; the fields that carry an upload.
        val tools = listOf(
            Triple(VideoJobRoute(videoJobType = AIJobType.VideoPrompt, customPrompt = "a fox in snow", customStyle = "anime", customRatio = "9:16", source = "TextToVideo"),
                mapOf("endpoint" to "do-text-video", "prompt" to "a fox in snow", "style" to "anime", "ratio" to "9:16"), listOf()),
            Triple(VideoJobRoute(videoJobType = AIJobType.VideoTemplate, imageUri1 = image, videoTemplate = effect, source = "AIEffects"),
                mapOf("endpoint" to "do-image-video", "video_id" to "101"), listOf("img_url")),
            Triple(VideoJobRoute(videoJobType = AIJobType.VideoExtension, imageUri1 = video, customPrompt = "keep walking", customDuration = 5,
                customResolution = "720p", source = "ExtendVideo"),
                mapOf("endpoint" to "do-extend-video", "prompt" to "keep walking", "duration" to "5", "quality" to "720p"), listOf("upload_video_url")),
            Triple(VideoJobRoute(videoJobType = AIJobType.AIAvatar, imageUri1 = image, customPrompt = "smiling", audioText = "Hello there", ttsId = "v1", source = "AIAvatar"),
                mapOf("endpoint" to "image-lip-sync", "prompt" to "smiling", "sound_prompt" to "Hello there", "sound_tts_id" to "v1"), listOf("img_url")),
            Triple(VideoJobRoute(videoJobType = AIJobType.FaceSwap, videoUri = video, imageUri2 = image, source = "FaceSwap"),
                mapOf("endpoint" to "video-face-swap"), listOf("img_url", "video_url")),
            Triple(VideoJobRoute(videoJobType = AIJobType.FaceSwap, imageUri1 = image, imageUri2 = image, source = "FaceSwap"),
                mapOf("endpoint" to "do-image-face-swap"), listOf("img_url", "style_url")),
        )

        // runJob shows a new screen for each route. The extension route passes its video through
        // imageUri1 and expects it uploaded as upload_video_url, with customResolution 720p
        // arriving as quality. Face swap picks do-image-face-swap or video-face-swap depending on
        // whether the second input comes from imageUri1 or videoUri.
        for ((route, fields, uploads) in tools) {
            val preview = runJob(route)

            val job = stub.jobs.jobs.last()
            // Only the listed fields are compared. mapValues replaces each expected value with
            // what the job received: endpoint from job.endpoint, the rest from params. For the
            // text-to-video route, a full match gives endpoint do-text-video, prompt a fox in
            // snow, style anime and ratio 9:16.
            assertEquals(fields, fields.mapValues { (name, _) -> if (name == "endpoint") job.endpoint else job.params[name] })
            uploads.forEach { assertTrue("${job.endpoint} $it", stub.content.size(job.params[it]) > 0) }
            // A preview whose resultUrl is empty is compared through resultImageUrl instead. The
            // two-image face swap relies on this, since the last test finds its result in
            // resultImageUrl.
            assertEquals(job.result, preview.resultUrl.ifEmpty { preview.resultImageUrl })
        }
        // Six routes must give exactly six jobs. Each route therefore made one job, and last()
        // after each run was that run's job.
        assertEquals(tools.size, stub.jobs.jobs.size)
    }

    /** The Library, opened before a job, lists the job once it starts: the job screen has it reload. */
    @Test
    fun theLibraryOpenedBeforeAJobListsItOnTheWayBack() {
        val template = runBlocking { service.getTemplateDetail("101") }.data!!
        val payments = PaymentRepository(client)
        val typeMap = mapOf(typeOf<VideoTemplateBean?>() to CustomNavType.videoTemplateBeanType)
        lateinit var nav: NavHostController
        var previewed = false
        showScreen {
            nav = rememberNavController()
            CompositionLocalProvider(LocalNavController provides nav) {
                NavHost(nav, startDestination = HomeRoute()) {
                    composable<HomeRoute> {
                        // Every entry point gets a no-op callback. Only the list, which comes from
                        // HistoryViewModel over vip and media, matters here.
                        MyLibraryRoute(remember { mutableStateOf(UserVipInfo()) }, viewModel = viewModel { HistoryViewModel(vip, media) },
                            firstOfferViewModel = viewModel {
                                // The test never touches the offer banner, but MyLibraryRoute
                                // needs this view model in order to compose.
                                BannerPurchaseViewModel(cache, ProductRepository(payments), SubscriptionPurchase(accounts, membership, payments, ChannelResolver(app)))
                            },
                            onProduct = {}, onPersonalInformation = {}, onFeedback = {}, onClickVideoItem = {}, onClickImageItem = {},
                            onTextToVideo = { _, _, _ -> }, onImageToVideo = { _, _, _ -> }, onVideoExtend = { _, _, _, _, _ -> },
                            onTemplate = { _, _, _, _ -> }, onVideoFaceSwap = { _, _, _, _ -> }, onAIAvatar = { _, _, _, _, _, _ -> })
                    }
                    composable<VideoJobRoute>(typeMap = typeMap) {
                        // onVideoPreview only sets a flag and does not navigate, so popBackStack
                        // below leaves the job screen and returns to Home.
                        VideoJobScreen(onBack = {}, onLibrary = {}, onVideoPreview = { previewed = true }, onProduct = {},
                            viewModel = viewModel { VideoJobViewModel(app, events, vip, createSavedStateHandle()) })
                    }
                }
            }
        }
        // The Library has loaded its empty list before the job is made.
        val loaded = System.currentTimeMillis() + 2_000
        // waitFor is used as a 2 s pause that keeps idling the main looper. The list can then only
        // change through a later reload.
        waitFor("the Library's first load") { System.currentTimeMillis() > loaded }
        // Navigation has to run on the UI thread. The route uses template 101 and a copied sample
        // image.
        rule.runOnUiThread { nav.navigate(VideoJobRoute(videoJobType = AIJobType.VideoTemplate, imageUri1 = local("sample.png"), videoTemplate = template, source = "Home")) }
        startRequestedJob()
        waitFor("no preview opened") { previewed }
        rule.runOnUiThread { nav.popBackStack() }
        // Sea is the text the test expects the listed job to show. onAllNodes passes on one or
        // more matching nodes.
        waitFor("the Library does not list the job") { rule.onAllNodes(hasText("Sea")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A face swap's result is an image: its preview downloads it as it is (no video export), and Download saves it to the gallery. */
    @Test
    fun anImageResultsPreviewDownloadsTheImageAndSavesItToTheGallery() {
        // setupContentProvider registers Gallery under MediaStore.AUTHORITY, so the app's media
        // store inserts and file opens go to it. It returns the instance whose files the last
        // assert reads.
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val image = local("sample.png")
        // The two-image face swap has an image result, so the returned route carries
        // resultImageUrl.
        val route = runJob(VideoJobRoute(videoJobType = AIJobType.FaceSwap, imageUri1 = image, imageUri2 = image, source = "FaceSwap"))
        var preview: VideoPreviewViewModel? = null

        // A second screen opens the route that runJob returned, with a view model built from the
        // test's graph. also stores that view model in preview so uiState can be polled.
        showScreen {
            val nav = rememberNavController()
            CompositionLocalProvider(LocalNavController provides nav) {
                NavHost(nav, startDestination = route) {
                    composable<VideoPreviewRoute> {
                        VideoPreviewScreen(onBack = {}, onFeedBack = {}, onDelete = {}, onVideoExt = { _, _ -> }, onImageToVideo = {},
                            viewModel = viewModel {
                                VideoPreviewViewModel(app, VideoUriProvider(app, accounts, media), transcoder, ConfigRefresher(ConfigDataStore(app)),
                                    GlobalEventRepository(), media, createSavedStateHandle()).also { preview = it }
                            },
                            shareViewModel = viewModel { ShareViewModel(app) })
                    }
                }
            }
        }
        // localFile is set once the download completes. Its length must equal the size StubServer
        // serves for resultImageUrl.
        waitFor("the image was not downloaded") { preview?.uiState?.value?.localFile != null }
        assertEquals(stub.content.size(route.resultImageUrl), preview!!.uiState.value.localFile!!.length())
        rule.onNodeWithText("Download").performClick()
        // The toast text Saved signals that the save finished. The gallery must then hold exactly
        // one file of the same length, because single() throws on zero or several.
        waitFor("the image was not saved") { ShadowToast.getTextOfLatestToast() == "Saved" }
        assertEquals(preview!!.uiState.value.localFile!!.length(), gallery.files.values.single().length())
    }
}

/** The device's media store, which the host has none of: each entry inserted is a file of its own. */
class Gallery : ContentProvider() {
    /**
     * Keyed by the URI that insert returned, in insertion order. The test reads values.single().
     */
    val files = LinkedHashMap<Uri, File>()
    override fun onCreate() = true
    /**
     * Ids count up from the map size: the first insert gets .../1 and the second gets .../2. Each
     * insert gets a new empty temp file to write into.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, files.size + 1L).also { files[it] = File.createTempFile("gallery", null) }
    /**
     * getValue throws for a URI that insert never returned. The mode string is turned into
     * ParcelFileDescriptor flags.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files.getValue(uri), ParcelFileDescriptor.parseMode(mode))
    /**
     * update always reports one row changed and stores nothing. query returns null and delete
     * removes nothing.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}
