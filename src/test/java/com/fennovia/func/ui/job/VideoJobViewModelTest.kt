/*
 * Checks how VideoJobViewModel turns a finished job's result into its screen state. Each test
 * builds the view model on Robolectric with real repositories wired to one membership client and a
 * text-to-video route. It then emits one VideoResult with a chosen code through the event
 * repository the view model was given, runs the main looper, and reads the state.
 */
package com.fennovia.func.ui.job

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.billing.product.UserVipRepository
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.network.data.AIJobEventRepository
import app.network.data.MediaRepository
import app.network.data.VideoJob
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.fennovia.data.repository.AIJobType
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import app.membership.client.ApiClient as MembershipApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoJobViewModelTest {

    /**
     * Shared with the view model, so that an emit here reaches the repository the view model
     * holds.
     */
    private val events = AIJobEventRepository()

    /** A text-to-video job screen whose service answers with [code]; returns the screen's state. */
    private fun jobEndingWith(code: Int, video: String?): JobState {
        val app = RuntimeEnvironment.getApplication()
        val client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        val membership = MembershipClient(client)
        val accounts = AccountRepository(client)
        val cache = CachedDataStore(app, Gson())
        val vip = UserVipRepository(accounts, membership, MediaRepository(membership, service, client, cache, ChannelResolver(app), app), cache)
        // localRequestId 7 is the same id the emitted VideoResult carries as its first field.
        val route = SavedStateHandle(mapOf("localRequestId" to 7, "videoJobType" to AIJobType.VideoPrompt, "customPrompt" to "a cat"))
        val vm = VideoJobViewModel(app, events, vip, route)
        // runBlocking only waits for emit to return, so the view model's reaction may still be
        // queued on the main looper.
        runBlocking { events.emit(VideoJob.VideoResult(7, "video", "a cat", code, 1L, "answer", video)) }
        // Runs that queued work, so actions holds the state the result led to when it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return vm.actions.value
    }

    @Test
    fun theServersOutOfPointsAnswerEndsOnTheOutOfPointsState() {
        assertEquals(JobState.OutOfPoints, jobEndingWith(1004, null))
    }

    @Test
    fun aResultFlaggedNsfwShowsTheNsfwStateWithItsVideo() {
        // The URL passed as the result's video is the one the NFSW state is expected to hold.
        assertEquals(JobState.NFSW("https://cdn.example/v.mp4"), jobEndingWith(201, "https://cdn.example/v.mp4"))
    }
}
