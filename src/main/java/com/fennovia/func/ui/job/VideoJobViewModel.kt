/*
 * Runs the screen for one video generation job. On construction it reads the navigation route,
 * starts the matching job through AIJobService, sets the state to UploadLoading, launches two
 * collectors on the shared job event stream and builds a three-minute countdown. Both collectors
 * keep only events whose localRequestId matches the route's. A start event restarts the countdown
 * and forwards a one-shot event. A result event stops the countdown and maps its result code to a
 * one-shot event, a lasting JobState, or both.
 */
package com.fennovia.func.ui.job

import app.analytics.AnalyticsTracker
import android.app.Application
import android.os.CountDownTimer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.billing.product.UserVipRepository
import com.fennovia.data.model.VideoTemplateBean
import app.network.data.VideoJob as AIJobEvent
import app.network.data.AIJobEventRepository
import com.fennovia.data.repository.AIJobType
import com.fennovia.func.nav.CustomNavType
import com.fennovia.func.nav.VideoJobRoute
import com.fennovia.func.nav.VideoPreviewRoute
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.LogUtils
import kotlin.reflect.typeOf

@HiltViewModel
class VideoJobViewModel @Inject constructor(
    private val application: Application,
    private val aiJobEventRepository: AIJobEventRepository,
    private val userVipStateUseCase: UserVipRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Decoding the route needs the custom nav type for the nullable VideoTemplateBean field;
     * toRoute has no built-in way to read that type.
     */
    val route: VideoJobRoute = savedStateHandle.toRoute<VideoJobRoute>(
        mapOf(typeOf<VideoTemplateBean?>() to CustomNavType.videoTemplateBeanType)
    )

    /**
     * Reads true until the repository first emits. SharingStarted.Eagerly starts collecting as
     * soon as the ViewModel exists, not when the UI subscribes.
     */
    val vipState: StateFlow<Boolean> = userVipStateUseCase.vipInfoFlow.map { it.isSubscribed() }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        true
    )

    /**
     * Holds the lasting screen state, and a StateFlow keeps only the latest value. One-shot
     * results go through resultChannel instead, so they are not replayed to a new collector.
     */
    private val _actions = MutableStateFlow<JobState>(JobState.Init)
    val actions: StateFlow<JobState> = _actions.asStateFlow()

    /**
     * With DROP_OLDEST, send never suspends. If more than ten events wait unread, the oldest are
     * discarded. receiveAsFlow hands each event to one collector only.
     */
    private val resultChannel: Channel<VideoJobEvent> = Channel(capacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val resultFlow: Flow<VideoJobEvent> = resultChannel.receiveAsFlow()

    /**
     * Compose state shown on screen. It starts at the full 180-second duration of the timer below.
     */
    var timerText by mutableStateOf("3:00")
    private val countDownTimer: CountDownTimer

    /**
     * collectLatest cancels an unfinished handler when a newer start event for the same request
     * arrives.
     */
    fun collectJobStarts() {
        viewModelScope.launch {
            aiJobEventRepository.events()
                .filterIsInstance<AIJobEvent.VideoJobStart>()
                .filter { it.localRequestId == route.localRequestId }
                .collectLatest {
                    LogUtils.getLogger("LitVideoLog").info("Job CountDown(${route.localRequestId})")
                    restartCountDown()
                    resultChannel.send(VideoJobEvent.VideoJobStart(it.type))
                }
        }
    }

    /**
     * Collects the result events of this request. The countdown is stopped before any code is
     * handled, so the timer never fires after a result, whatever the outcome.
     */
    fun collectJobResults() {
        viewModelScope.launch {
            aiJobEventRepository.events()
                .filterIsInstance<AIJobEvent.VideoResult>()
                .filter { it.localRequestId == route.localRequestId }
                .collectLatest {
                    LogUtils.getLogger("LitVideoLog").info("Job result Receive${it.localRequestId}:$it")
                    stopCountDown()
                    when (it.resultCode) {
                        200 -> { // success
                            resultChannel.send(
                                VideoJobEvent.VideoSuccess(
                                    VideoPreviewRoute(
                                        it.createId ?: 0L,
                                        it.videoName,
                                        it.requestUrl.orEmpty(),
                                        it.resultVideo.orEmpty(),
                                        it.resultImage?.firstOrNull().orEmpty(),
                                        route.source
                                    ),
                                )
                            )
                        }

                        201 -> { // NSFW result: pass the video url, or else the first image
                            _actions.emit(
                                JobState.NFSW(
                                    it.resultVideo.let { url ->
                                        if (url.isNullOrBlank()) {
                                            // Chosen when resultVideo is null, empty or only
                                            // whitespace; an empty string results if there is no
                                            // image either.
                                            it.resultImage?.firstOrNull().orEmpty()
                                        } else {
                                            url
                                        }
                                    }
                                )
                            )
                        }

                        1010, 110 -> {
                            _actions.emit(JobState.OssError)
                        }

                        1003 -> {
                            _actions.emit(JobState.LocalError)
                        }

                        // Out of points is shown both as a lasting state and as a one-shot event,
                        // so both consumers react.
                        1004 -> {
                            _actions.emit(JobState.OutOfPoints)
                            resultChannel.send(VideoJobEvent.OutOfPoints)
                        }

                        else -> _actions.emit(JobState.NetError(it.resultMessage))
                    }
                }
        }
    }

    init {
        // Records three analytics events on every construction, including when the job start below
        // throws.
        AnalyticsTracker.track("Creating", "Creating_Page", route.videoTemplate?.id)
        AnalyticsTracker.track("Creating", "Creating_UpstreamPage", route.source)// where the creation came from
        AnalyticsTracker.track("Creating", "CreationComplete_Page", route.source)

        // Each job type reads its own route fields. VideoTemplate requires imageUri1 and
        // videoTemplate, and AIAvatar requires imageUri1; the non-null assertions throw if they
        // are missing.
        when (route.videoJobType) {
            AIJobType.VideoPrompt -> AIJobService.startTextToVideoJob(
                application,
                route.localRequestId,
                route.imageUri1,
                route.customRatio,
                route.customDuration,
                route.customStyle.orEmpty(),
                route.customPrompt.orEmpty()
            )

            AIJobType.VideoTemplate -> AIJobService.startTemplateJob(
                application,
                route.localRequestId,
                route.imageUri1!!,
                route.imageUri2,
                route.imageUri3,
                route.videoTemplate!!
            )

            AIJobType.VideoExtension -> AIJobService.startVideoExtensionJob(
                application,
                route.localRequestId,
                route.imageUri1,
                route.customVideoHistoryId,
                route.customDuration,
                route.customResolution,
                route.customPrompt.orEmpty()
            )

            AIJobType.AIAvatar -> AIJobService.startAIAvatarJob(
                application,
                route.localRequestId,
                route.imageUri1!!,
                route.audioUri,
                route.audioDuration,
                route.audioText,
                route.customPrompt,
                route.ttsId,
                route.accent?.let { ArrayList(it) }
            )

            AIJobType.FaceSwap -> AIJobService.startFaceSwapJob(
                application,
                route.localRequestId,
                route.imageUri1,
                route.videoUri,
                route.imageUri2
            )

            else -> throw Exception("Image Job UnSupport ${route.videoJobType}")
        }

        // Set after the start call, so the screen shows uploading until a start event switches it
        // to CountDownLoading.
        _actions.value = JobState.UploadLoading
        collectJobStarts()
        collectJobResults()

        // The countdown lasts 180,000 ms and ticks every 1,000 ms. It is only created here;
        // restartCountDown starts it.
        countDownTimer = object : CountDownTimer(180 * 1000, 1000) {//3min countdown
            override fun onTick(millisUntilFinished: Long) {
                // Worked example: 125,400 ms left gives 125 s, so min = 2 and sec = 5, and the
                // text reads "2:05".
                val seconds = millisUntilFinished / 1000
                val min = seconds / 60// 分钟
                val sec = seconds % 60 // 余数
                timerText = String.format("%d:%02d", min, sec)
            }

            // If the countdown runs out before any result, the state moves to PollingLoading. The
            // result collector keeps listening and can still replace that state.
            override fun onFinish() {
                timerText = "0:00"
                viewModelScope.launch {
                    _actions.emit(JobState.PollingLoading)
                }
            }

        }
    }

    fun stopCountDown() {
        countDownTimer.cancel()
    }

    /**
     * The state is emitted in a launched coroutine, so it changes after this call returns.
     * Cancelling before starting resets the timer to the full three minutes instead of leaving it
     * partly run.
     */
    fun restartCountDown() {
        viewModelScope.launch {
            viewModelScope.launch {
                _actions.emit(JobState.CountDownLoading)
            }
        }
        countDownTimer.cancel()
        countDownTimer.start()
    }

    /**
     * Cancels the timer so its callbacks stop writing timerText and launching into the cleared
     * viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        stopCountDown()
    }
}
