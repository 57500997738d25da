/*
 * Runs AI video and image generation jobs inside a foreground service and publishes their progress
 * as events. The companion `Starter` functions pack job arguments into an explicit `Intent`
 * through `AIJobDispatcher` and start the service. `handleIntent` then hands the intent back to
 * `AIJobDispatcher.dispatch`, which calls the handler lambda for that job kind. Each handler calls
 * one `AvatarTaskUseCase` method, whose callback records the prompt and duration and emits
 * `VideoJobStart`. When the call returns, the handler logs analytics through `reportResult` and
 * emits a `VideoResult` built from the returned `API` value, reading its data as a `ProgressBean`.
 */
package com.fennovia.func.ui.job

import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import com.fennovia.data.model.ProgressBean
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.repository.AIJobType
import com.mfccgroup.android.httpclient.adapter.API
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.network.data.AIJobEventRepository
import app.network.data.VideoJob
import jobs.AIJobDispatcher
import jobs.ForegroundJobService
import logging.LogUtils
import app.res.ids.StringIds
import app.avatar.AvatarTaskUseCase

/**
 * AI 任务前台服务。
 * 由 [AIJobDispatcher] 解析意图并执行具体 AI 任务，API 调用交给 [AvatarTaskUseCase]，
 * 任务开始与结果通过 [AIJobEventRepository] 发出。
 */
@AndroidEntryPoint(ForegroundJobService::class)
class AIJobService : Hilt_AIJobService() {

    /**
     * Hilt injects this before any intent is handled; every handler sends its start event and its
     * result event through this repository, keyed by the caller's taskId.
     */
    @Inject
    lateinit var aiJob: AIJobEventRepository

    /**
     * Does the remote work for each job kind; each method returns an `API` result whose `data` the
     * handlers read as a nullable `ProgressBean` for `isEdge`, `video_url` and `image_urls`.
     */
    @Inject
    lateinit var videoUseCase: AvatarTaskUseCase

    /**
     * A null intent still logs the `ApiStartGeneratingContent` event inside `launchJob`, but no
     * job runs and no start or result event is emitted.
     */
    override fun handleIntent(intent: Intent?) {
        launchJob {
            // The `launchJob` block's receiver is captured here so the type-21 template branch can
            // pass it to `uploadImagesAndRun` as its `coroutineScope` argument.
            val scope = this
            AnalyticsTracker.logEvent("Creating", "ApiStartGeneratingContent")
            // Every handler below follows the same order: optional guard, use-case call with a
            // callback that emits `VideoJobStart`, `reportResult`, then `VideoResult`, so a start
            // event always comes before its result for the same taskId.
            intent?.let { safeIntent ->
                AIJobDispatcher.dispatch(
                    safeIntent,
                    onTextToVideo = { taskId, styleUrl, ratio, duration, style, text ->
                        LogUtils.tag("LitVideoLog")
                            .log("Video Request($taskId):filePath:$styleUrl  ratio:$ratio duration:$duration style:$style prompt:$text")

                        var actualDuration = 0L
                        var actualPrompt: String? = null

                        val result = videoUseCase.runVideoJobWithDefaults(
                            listName = styleUrl,
                            taskName = style,
                            prompt = text,
                            duration = duration,
                            ratio = ratio,
                            onStart = { prompt, durationSeconds ->
                                actualDuration = durationSeconds
                                actualPrompt = prompt
                                aiJob.emit(VideoJob.VideoJobStart(localRequestId = taskId, type = AIJobType.VideoPrompt))
                            }
                        )
                        LogUtils.tag("LitVideoLog")
                            .log("Video Result($taskId):$result")
                        reportResult(AIJobType.VideoPrompt, result, styleUrl.isNullOrBlank())

                        aiJob.emit(
                            VideoJob.VideoResult(
                                localRequestId = taskId,
                                videoName = if (styleUrl.isNullOrBlank()) applicationContext.getString(StringIds.promptVideoTitle) else applicationContext.getString(
                                    StringIds.fileVideoTitle
                                ),
                                requestUrl = actualPrompt,
                                resultCode = if (result.code == 200 && (result.data as ProgressBean?)?.isEdge == 1) 201 else result.code,
                                createId = actualDuration,
                                resultMessage = result.msg ?: result.originThrowable?.message,
                                resultVideo = (result.data as ProgressBean?)?.video_url,
                            )
                        )
                    },
                    onTemplate = { taskId, fileUri, fileUri2, fileUri3, template ->
                        LogUtils.tag("LitVideoLog")
                            .log("Video Request($taskId):fileUri:$fileUri  fileUri2:$fileUri2 fileUri3:$fileUri3,template:${template}")
                        if (template == null) {
                            // A null template leaves only this handler, so the caller receives
                            // neither `VideoJobStart` nor `VideoResult` for this taskId.
                            return@dispatch
                        }

                        var actualDuration = 0L
                        var actualPrompt: String? = null

                        val result = when (template.type) {
                            // Template type 5 sends `fileUri` as the model id, `fileUri2` as the
                            // image and the template's own `styleUrl` as the selfie; `fileUri3` is
                            // not used on this path.
                            5 -> {
                                // The callback writes the local `actualPrompt` and
                                // `actualDuration`. If the use case returns without invoking it,
                                // the result event carries a null `requestUrl` and a `createId` of
                                // 0.
                                videoUseCase.createTemplateJob(
                                    modelId = fileUri,
                                    imageUrl = fileUri2,
                                    selfieUrl = template.styleUrl,
                                    templateId = template.id,
                                    callback = { prompt, duration ->
                                        actualDuration = duration
                                        actualPrompt = prompt
                                        aiJob.emit(VideoJob.VideoJobStart(localRequestId = taskId, type = AIJobType.VideoTemplate))
                                    }
                                )
                            }

                            // Template type 21 uploads three images in order. The third falls back
                            // to the template's `styleUrl` when `fileUri3` is null or blank, so
                            // with `fileUri3 = ""` the list is `[fileUri, fileUri2,
                            // template.styleUrl]`.
                            21 -> {
                                videoUseCase.uploadImagesAndRun(
                                    listOf(
                                        fileUri, fileUri2,
                                        if (fileUri3 == null || fileUri3.isBlank()) template.styleUrl else fileUri3
                                    ) as List<String>,
                                    coroutineScope = scope,
                                    avatarStyle = template.id,
                                    callback = { prompt, duration ->
                                        actualDuration = duration
                                        actualPrompt = prompt
                                        aiJob.emit(VideoJob.VideoJobStart(localRequestId = taskId, type = AIJobType.VideoTemplate))
                                    }
                                )
                            }

                            else -> {
                                // Any other template type runs a single-image job that uses only
                                // `fileUri` and the template id; `fileUri2` and `fileUri3` are
                                // ignored.
                                videoUseCase.runImageJob(
                                    imageUri = fileUri,
                                    text = template.id,
                                    callback = { prompt, duration ->
                                        actualDuration = duration
                                        actualPrompt = prompt
                                        aiJob.emit(VideoJob.VideoJobStart(localRequestId = taskId, type = AIJobType.VideoTemplate))
                                    }
                                )
                            }
                        }
                        LogUtils.tag("LitVideoLog")
                            .log("Video Result($taskId):$result")
                        reportResult(AIJobType.VideoTemplate, result)
                        (result.data as ProgressBean?)?.let {
                            // A returned `isEdge` of 1 logs `NSFW_Video` here, and the same flag
                            // turns a 200 into a 201 `resultCode` in the event below, whatever the
                            // template type.
                            if (it.isEdge == 1) {
                                AnalyticsTracker.logEvent("Library", "NSFW_Video")
                            }
                        }

                        aiJob.emit(
                            VideoJob.VideoResult(
                                createId = actualDuration,
                                localRequestId = taskId,
                                videoName = template.title,
                                requestUrl = actualPrompt,
                                resultCode = if (result.code == 200 && (result.data as ProgressBean?)?.isEdge == 1) 201 else result.code,
                                resultMessage = result.msg ?: result.originThrowable?.message,
                                resultVideo = (result.data as ProgressBean?)?.video_url
                            )
                        )
                    },
                    onExtension = { taskId, text, styleUrl, duration, style, actionHint ->
                        var actualDuration = 0L
                        var actualPrompt: String? = null
                        val result = videoUseCase.submitVideoByUrl(
                            videoUri = styleUrl,
                            referenceVideoUrl = text,
                            text = actionHint ?: "",
                            subtitlePosition = duration,
                            characterCategoryList = style,
                            callback = { prompt, durationSeconds ->
                                actualDuration = durationSeconds
                                actualPrompt = prompt
                                aiJob.emit(VideoJob.VideoJobStart(localRequestId = taskId, type = AIJobType.VideoExtension))
                            }
                        )
                        reportResult(AIJobType.VideoExtension, result, styleUrl.isNullOrBlank())

                        aiJob.emit(
                            VideoJob.VideoResult(
                                localRequestId = taskId,
                                videoName = applicationContext.getString(StringIds.videoExtensionTitle),
                                requestUrl = actualPrompt,
                                resultCode = if (result.code == 200 && (result.data as ProgressBean?)?.isEdge == 1) 201 else result.code,
                                createId = actualDuration,
                                resultMessage = result.msg ?: result.originThrowable?.message,
                                resultVideo = (result.data as ProgressBean?)?.video_url,
                            )
                        )
                    },
                    onAiAvatar = { taskId, imagePath, audioPath, audioDuration, audioText, ttsApiType, ttsId, accentRef ->
                        LogUtils.tag("LitVideoLog")
                            .log("AIAvatar Request($taskId):imagePath:$imagePath audioPath:$audioPath audioDuration:$audioDuration audioText:$audioText ttsId:$ttsId accent:$accentRef")
                        if (imagePath.isNullOrBlank()) {
                            // A null or blank image path ends this handler before any use-case
                            // call, so no start or result event is emitted for this taskId.
                            return@dispatch
                        }
                        var actualDuration = 0L
                        var actualPrompt: String? = null

                        val result = videoUseCase.createAvatarJob(
                            imagePath, audioPath, audioDuration, audioText, ttsApiType, ttsId, accentRef
                        ) { prompt, duration ->
                            actualDuration = duration
                            // The callback captures the server-side prompt and duration. The
                            // `VideoResult` below reuses them as `requestUrl` and `createId`, so
                            // they keep their defaults (null, 0) if the callback never fires.
                            actualPrompt = prompt
                            // Emitting the start event from inside the callback means it fires
                            // when the use case invokes it, not when the handler begins.
                            aiJob.emit(VideoJob.VideoJobStart(localRequestId = taskId, type = AIJobType.AIAvatar))
                        }
                        LogUtils.tag("LitVideoLog")
                            .log("AIAvatar Result($taskId):$result")
                        reportResult(AIJobType.AIAvatar, result)

                        aiJob.emit(
                            VideoJob.VideoResult(
                                localRequestId = taskId,
                                videoName = applicationContext.getString(StringIds.aiAvatarTitle),
                                requestUrl = actualPrompt,
                                resultCode = if (result.code == 200 && (result.data as ProgressBean?)?.isEdge == 1) 201 else result.code,
                                createId = actualDuration,
                                resultMessage = result.msg ?: result.originThrowable?.message,
                                resultVideo = (result.data as ProgressBean?)?.video_url,
                            )
                        )
                    },
                    onFaceSwap = { taskId, imgUrl, audioAVUrl, aVFaceHeadUrl ->
                        LogUtils.tag("LitVideoLog")
                            .log("FaceSwap Request($taskId):imagePath:$imgUrl videoPath:$audioAVUrl faceUrl:$aVFaceHeadUrl")

                        var actualDuration = 0L
                        var actualPrompt: String? = null

                        val result = videoUseCase.createFaceSwapJob(
                            imageUri = imgUrl, videoUri = audioAVUrl, faceUri = aVFaceHeadUrl,
                            callback = { prompt, duration ->
                                actualDuration = duration
                                actualPrompt = prompt
                                aiJob.emit(VideoJob.VideoJobStart(localRequestId = taskId, type = AIJobType.FaceSwap))
                            }
                        )
                        LogUtils.tag("LitVideoLog")
                            .log("FaceSwap Result($taskId):$result")
                        reportResult(AIJobType.FaceSwap, result)

                        aiJob.emit(
                            VideoJob.VideoResult(
                                localRequestId = taskId,
                                videoName = applicationContext.getString(StringIds.faceSwapTitle),
                                requestUrl = actualPrompt,
                                resultCode = if (result.code == 200 && (result.data as ProgressBean?)?.isEdge == 1) 201 else result.code,
                                createId = actualDuration,
                                resultMessage = result.msg ?: result.originThrowable?.message,
                                resultVideo = (result.data as ProgressBean?)?.video_url,
                                resultImage = (result.data as ProgressBean?)?.image_urls
                            )
                        )
                    }
                )
            }
        }
    }

    /**
     * Only a raw `code` of 200 counts as success. Because this reads `result.code` before the
     * 200→201 mapping used in `VideoResult`, an `isEdge` result is still logged as
     * `ApiGenerationResult_Success`.
     */
    private fun reportResult(type: AIJobType, result: API<*>, isTextToVideo: Boolean = false) {
        if (result.code == 200) {
            AnalyticsTracker.logEvent("Creating", "ApiGenerationResult_Success")
            return
        }
        // Any other code, for example 500, logs `ApiGenerationResult_Fail` with the value string
        // "500".
        AnalyticsTracker.logEventWithValue("Creating", "ApiGenerationResult_Fail", result.code.toString())
    }

    /**
     * Entry points for callers. Each function builds an explicit intent for this service, stores
     * the job arguments as extras and starts the service in the foreground.
     */
    companion object Starter {

        /**
         * `filePath` is stored as the first file argument, which the template handler receives as
         * `fileUri` and sends on as the model id or first image, depending on the template type.
         */
        fun startTemplateJob(
            context: Context,
            taskId: Int,
            filePath: String,
            fileUri2: String?,
            fileUri3: String?,
            template: VideoTemplateBean
        ) {
            // `runCatching` discards any exception from building the intent or starting the
            // service, so a failed start gives the caller no error and no events for `taskId`.
            runCatching {
                val intent = Intent(context, AIJobService::class.java)
                AIJobDispatcher.putTemplateExtras(intent, taskId, filePath, fileUri2, fileUri3, template)
                // `startForegroundService` requires Android 8 or later, and the platform then
                // expects the service to call `startForeground` within a short time limit.
                context.startForegroundService(intent)
            }
        }

        /**
         * Arguments are forwarded in a different order than they are declared here. Keep the order
         * expected by `putTextToVideoExtras` if parameters are added.
         */
        fun startTextToVideoJob(
            context: Context,
            taskId: Int,
            styleUrl: String?,
            ratio: String?,
            duration: Int?,
            style: String,
            prompt: String
        ) {
            runCatching {
                val intent = Intent(context, AIJobService::class.java)
                // The extras call takes `styleUrl, style, prompt, ratio, duration`; in the handler
                // `styleUrl` picks the title: blank means the prompt-video title, otherwise the
                // file-video title.
                AIJobDispatcher.putTextToVideoExtras(intent, taskId, styleUrl, style, prompt, ratio, duration)
                context.startForegroundService(intent)
            }
        }

        /**
         * In the extension handler the received `styleUrl` is sent as `videoUri`, `text` as
         * `referenceVideoUrl`, `duration` as `subtitlePosition` and `style` as
         * `characterCategoryList`.
         */
        fun startVideoExtensionJob(
            context: Context,
            taskId: Int,
            text: String?,
            styleUrl: String?,
            duration: Int?,
            style: String?,
            prompt: String
        ) {
            runCatching {
                val intent = Intent(context, AIJobService::class.java)
                // As in the text-to-video starter, `styleUrl` is passed before `text` here, the
                // reverse of this function's parameter order.
                AIJobDispatcher.putExtensionExtras(intent, taskId, styleUrl, text, prompt, duration, style)
                context.startForegroundService(intent)
            }
        }

        /**
         * `imagePath` is non-null here, but the avatar handler still drops the job when it is
         * blank, so an empty path starts the service without producing any events.
         */
        fun startAIAvatarJob(
            context: Context,
            taskId: Int,
            imagePath: String,
            audioPath: String?,
            audioDuration: Int?,
            audioText: String?,
            ttsApiType: String?,
            ttsId: String?,
            accent: ArrayList<String>?
        ) {
            runCatching {
                val intent = Intent(context, AIJobService::class.java)
                // The `accent` list is passed as the last extra and reaches `createAvatarJob` as
                // its final argument, after the TTS type and id.
                AIJobDispatcher.putAvatarExtras(
                    intent, taskId, imagePath, audioPath, audioDuration, audioText, ttsApiType, ttsId, accent
                )
                context.startForegroundService(intent)
            }
        }

        /**
         * All three URLs may be null; the face-swap handler has no guard and forwards them
         * straight to `createFaceSwapJob`.
         */
        fun startFaceSwapJob(
            context: Context,
            taskId: Int,
            imgUrl: String?,
            audioAVUrl: String?,
            aVFaceHeadUrl: String?,
        ) {
            runCatching {
                val intent = Intent(context, AIJobService::class.java)
                // The face-swap result is the only event that also carries `image_urls` from the
                // returned `ProgressBean` as `resultImage`.
                AIJobDispatcher.putFaceSwapExtras(intent, taskId, imgUrl, audioAVUrl, aVFaceHeadUrl)
                context.startForegroundService(intent)
            }
        }
    }
}
