/*
 * Turns user-picked media into server-side generation jobs and waits for each job's outcome. Most
 * public entries check their inputs and upload local image, audio or video URIs through the
 * uploader. Each then submits one request to the media repository; when the server returns a
 * create id, that id goes to the caller's callback before polling begins. Failures come back as
 * error results rather than thrown exceptions: mostly code 110 for uploads and 120 or 400 for
 * missing inputs. Several entries funnel into submitAvatarJob and runAvatarJob, which pick
 * image-driven or text-only generation, and the two pollers share the same login-change and
 * timeout rules.
 */
package app.avatar

import android.app.Application
import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.account.data.AccountRepository
import app.billing.product.UserVipRepository
import app.billing.product.VideoTranscoder
import app.billing.product.VideoUploader
import app.common.ApiErrors
import logging.LogUtils
import app.network.data.MediaRepository
import com.fennovia.data.model.ProgressBean
import com.mfccgroup.android.httpclient.adapter.API
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import javax.inject.Inject

/**
 * The injected application context is used only to read video metadata, the account repository
 * only to watch login state while polling, and the VIP repository only to refresh after a job
 * ends.
 */
class AvatarTaskUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val netRepository: MediaRepository,
    internal val imageUploadUseCase: VideoUploader,
    private val userVipStateUseCase: UserVipRepository,
    private val videoTransformUseCase: VideoTranscoder,
    private val context: Application
) {
    /**
     * Uploads the image and the optional audio in sequence, then creates the avatar job and waits
     * for it through pollTask.
     */
    suspend fun createAvatarJob(
        imageUri: String,
        audioUri: String?,
        templateId: Int?,
        voiceId: String?,
        text: String?,
        avatarStyle: String?,
        characterCategoryList: List<String>?,
        callback: suspend (String?, Long) -> Unit
    ): API<ProgressBean> {
        // getOrNull is null both when the upload throws and when it returns null, so either case
        // ends in error 110 before any job request goes out.
        val uploadedImage = runCatching { imageUploadUseCase.uploadImage(Uri.parse(imageUri)) }
        val image = uploadedImage.getOrNull()
            ?: return ApiErrors.error(110, null, uploadedImage.exceptionOrNull()?.message ?: "upload image error")

        // A null audioUri skips the audio upload and sends null audio. A non-null audioUri that
        // fails to upload aborts the whole job.
        val uploadedAudio: String? = if (audioUri != null) {
            val audioResult = runCatching { imageUploadUseCase.uploadAudio(Uri.parse(audioUri)) }
            audioResult.getOrNull()
                ?: return ApiErrors.error(110, null, audioResult.exceptionOrNull()?.message ?: "upload audio error")
        } else {
            null
        }

        val taskResult = netRepository.createAiAvatar(
            image.first,
            uploadedAudio,
            templateId,
            voiceId,
            avatarStyle,
            characterCategoryList,
            text
        )

        val data = taskResult.data
        return if (taskResult.isSuccess() && data != null) {
            // The callback runs before polling, so the caller gets the uploaded image URL and
            // create id while the job is still running.
            callback.invoke(image.first, data.create_id)
            pollTask(data.create_id)
        } else {
            ApiErrors.error(
                taskResult.code,
                null,
                taskResult.msg ?: ("Do AIAvatar Error ${taskResult.originThrowable?.message}")
            )
        }
    }

    /**
     * Shared tail for template jobs: it submits the dress-up request and, on success, reports the
     * create id and polls until the job finishes.
     */
    private suspend fun runVideoJob(
        imageUrl: String,
        prompt: String,
        modelId: String,
        callback: suspend (Long) -> Unit
    ): API<ProgressBean> {
        val taskResult = netRepository.dressUpVideo(modelId, imageUrl, prompt)

        val data = taskResult.data
        return if (taskResult.isSuccess() && data != null) {
            callback.invoke(data.create_id)
            pollTask(data.create_id)
        } else {
            ApiErrors.error(
                taskResult.code,
                null,
                taskResult.msg ?: ("Do Video Error ${taskResult.originThrowable?.message}")
            )
        }
    }

    /**
     * Both validation checks run before any upload, so a missing model or missing images never
     * causes network traffic.
     */
    suspend fun createTemplateJob(
        modelId: String?,
        imageUrl: String?,
        selfieUrl: String?,
        templateId: String,
        callback: suspend (String?, Long) -> Unit
    ): API<ProgressBean> {
        if (modelId.isNullOrBlank()) {
            return ApiErrors.error(120, null, "template error")
        }

        // Either image is enough. If imageUrl is null or blank, this check guarantees
        // selfieUrl is non-blank.
        if (imageUrl.isNullOrBlank() && selfieUrl.isNullOrBlank()) {
            return ApiErrors.error(120, null, "template error")
        }

        // The model is uploaded before the image, and both uploads finish before either result is
        // checked. As a result, a failed model upload still lets the image upload run.
        val uploadedModel = runCatching { imageUploadUseCase.uploadImage(Uri.parse(modelId))?.first }
        // When imageUrl is blank, selfieUrl is used as given without being uploaded, and
        // Result.success keeps the shared null check below working.
        val uploadedSelfie = if (imageUrl.isNullOrBlank()) {
            Result.success(selfieUrl)
        } else {
            runCatching { imageUploadUseCase.uploadImage(Uri.parse(imageUrl))?.first }
        }

        val cleanModel = uploadedModel.getOrNull()
        val cleanSelfie = uploadedSelfie.getOrNull()
        if (cleanModel == null || cleanSelfie == null) {
            return ApiErrors.error(
                110,
                null,
                uploadedModel.exceptionOrNull()?.message ?: uploadedSelfie.exceptionOrNull()?.message ?: "upload oss error"
            )
        }

        // The uploaded model URL goes in as the image, the selfie URL as the prompt, and
        // templateId as the model id. The callback receives the model URL.
        return runVideoJob(
            imageUrl = cleanModel,
            prompt = cleanSelfie,
            modelId = templateId,
            callback = { createId -> callback(cleanModel, createId) }
        )
    }

    /**
     * The face is always uploaded first. A blank videoUri selects the image swap route, and any
     * other value selects the video swap route.
     */
    suspend fun createFaceSwapJob(
        imageUri: String?,
        videoUri: String?,
        faceUri: String?,
        callback: suspend (String?, Long) -> Unit
    ): API<ProgressBean> {
        if (faceUri.isNullOrBlank()) {
            return ApiErrors.error(120, null, "face url is required")
        }

        val uploadedFace = runCatching { imageUploadUseCase.uploadImage(Uri.parse(faceUri)) }
        val cleanFace = uploadedFace.getOrNull()
            ?: return ApiErrors.error(110, null, uploadedFace.exceptionOrNull()?.message ?: "upload image error")

        if (videoUri.isNullOrBlank()) {
            if (imageUri.isNullOrBlank()) {
                return ApiErrors.error(120, null, "image uri is required for image face swap")
            }

            val uploadedImage = runCatching { imageUploadUseCase.uploadImage(Uri.parse(imageUri)) }
            val cleanImage = uploadedImage.getOrNull()
                ?: return ApiErrors.error(110, null, uploadedImage.exceptionOrNull()?.message ?: "upload image error")

            val taskResult = netRepository.swapImageFace(cleanImage.first, cleanFace.first)

            val data = taskResult.data
            return if (taskResult.isSuccess() && data != null) {
                callback.invoke(cleanImage.first, data.create_id)
                // Image swaps are polled through the image-progress endpoint; the video route
                // below uses pollTask instead.
                pollVideoTask(data.create_id)
            } else {
                ApiErrors.error(
                    taskResult.code,
                    null,
                    taskResult.msg ?: ("Do Image FaceSwap Error ${taskResult.originThrowable?.message}")
                )
            }
        }

        val uploadedVideo = runCatching { imageUploadUseCase.uploadVideo(Uri.parse(videoUri)) }
        val cleanVideo = uploadedVideo.getOrNull()
            ?: return ApiErrors.error(110, null, uploadedVideo.exceptionOrNull()?.message ?: "upload video error")
        // The duration is read from the local videoUri rather than from the uploaded URL, so an
        // unreadable source still sends the 2-second fallback.
        val duration = getVideoDurationSeconds(videoUri)

        val taskResult = netRepository.swapVideoFace(cleanFace.first, cleanVideo, duration)

        val data = taskResult.data
        return if (taskResult.isSuccess() && data != null) {
            // The callback receives the uploaded video URL here, whereas the image route reports
            // the uploaded target image.
            callback.invoke(cleanVideo, data.create_id)
            pollTask(data.create_id)
        } else {
            ApiErrors.error(
                taskResult.code,
                null,
                taskResult.msg ?: ("Do Video FaceSwap Error ${taskResult.originThrowable?.message}")
            )
        }
    }

    /**
     * Thin public entry to runAvatarJob. Its text defaults to an empty string, while the other
     * optional fields default to null.
     */
    suspend fun submitAvatarJob(
        avatarUrl: String?,
        voiceId: String? = null,
        templateId: String? = null,
        text: String? = "",
        subtitlePosition: Int? = null,
        avatarStyle: String? = null,
        characterCategoryList: List<String>? = null,
        callback: suspend (Long) -> Unit
    ): API<ProgressBean> {
        return runAvatarJob(
            imageUrl = avatarUrl,
            voiceId = voiceId,
            modelId = templateId,
            text = text,
            subtitlePosition = subtitlePosition,
            avatarStyle = avatarStyle,
            characterCategoryList = characterCategoryList,
            callback = callback
        )
    }

    suspend fun runVideoWithUpload(
        imageUri: String?,
        referenceImageUrl: String? = null,
        text: String? = null,
        subtitlePosition: Int? = null,
        avatarStyle: String? = null,
        characterCategoryList: String? = null,
        callback: suspend (String?, Long) -> Unit
    ): API<ProgressBean> {
        // With no image, the arguments are forwarded shifted: referenceImageUrl becomes voiceId,
        // text becomes templateId, avatarStyle becomes text and characterCategoryList becomes
        // avatarStyle. The callback then gets a null URL.
        if (imageUri == null) {
            return submitAvatarJob(
                avatarUrl = null,
                voiceId = referenceImageUrl,
                templateId = text,
                text = avatarStyle,
                subtitlePosition = subtitlePosition,
                avatarStyle = characterCategoryList,
                callback = { createId -> callback(null, createId) }
            )
        }

        // Any upload failure, thrown or null, collapses into the same error 110 message here,
        // without the exception text.
        val uploadResult = runCatching { imageUploadUseCase.uploadImage(Uri.parse(imageUri)) }.getOrNull()
            ?: return ApiErrors.error(110, null, "upload oss error")

        // The image route forwards only text, subtitlePosition and characterCategoryList.
        // referenceImageUrl and avatarStyle are not passed on.
        return submitAvatarJob(
            avatarUrl = uploadResult.first,
            templateId = text,
            subtitlePosition = subtitlePosition,
            avatarStyle = characterCategoryList,
            callback = { createId -> callback(uploadResult.first, createId) }
        )
    }

    /**
     * Text → video when [listName] (the image) is blank, else image → video with that image;
     * [taskName] is the style, [duration] the length in seconds.
     */
    suspend fun runVideoJobWithDefaults(
        listName: String?,
        taskName: String?,
        prompt: String?,
        duration: Int?,
        ratio: String?,
        onStart: suspend (String?, Long) -> Unit
    ): API<ProgressBean> = runVideoWithUpload(
        imageUri = listName?.takeIf { it.isNotBlank() },
        referenceImageUrl = taskName,
        text = prompt,
        subtitlePosition = duration,
        avatarStyle = ratio,
        callback = onStart
    )

    /**
     * Requires an image. Because a non-null avatarUrl always reaches submitAvatarJob, runAvatarJob
     * takes the image branch, with text sent as the avatar style.
     */
    suspend fun runImageJob(
        imageUri: String?,
        text: String?,
        callback: suspend (String?, Long) -> Unit
    ): API<ProgressBean> {
        if (imageUri.isNullOrBlank()) {
            return ApiErrors.error(120, null, "template error")
        }

        val uploadResult = runCatching { imageUploadUseCase.uploadImage(Uri.parse(imageUri)) }
        val uploadedUrl = uploadResult.getOrNull()
            ?: return ApiErrors.error(110, null, uploadResult.exceptionOrNull()?.message ?: "upload oss error")

        return submitAvatarJob(
            avatarUrl = uploadedUrl.first,
            avatarStyle = text,
            callback = { createId -> callback(uploadedUrl.first, createId) }
        )
    }

    suspend fun uploadImagesAndRun(
        imageUris: List<String>,
        coroutineScope: CoroutineScope,
        avatarStyle: String?,
        callback: suspend (String?, Long) -> Unit
    ): API<ProgressBean> {
        // runCatching catches the first failure that awaitAll rethrows. An empty input list yields
        // an empty result, and that also ends in error 110.
        val uploadResults = runCatching { uploadImages(coroutineScope, imageUris) }
        val mappedCharacterImgUrls = uploadResults.getOrNull()
        if (mappedCharacterImgUrls.isNullOrEmpty()) {
            return ApiErrors.error(
                110,
                null,
                uploadResults.exceptionOrNull()?.message ?: "upload oss error"
            )
        }

        return submitAvatarJob(
            avatarUrl = null,
            avatarStyle = avatarStyle,
            characterCategoryList = mappedCharacterImgUrls,
            callback = { createId -> callback(mappedCharacterImgUrls.first(), createId) }
        )
    }

    /**
     * Example: with referenceVideoUrl set, no upload happens, so cleanVideo stays null and the
     * callback receives null. With only videoUri set, the uploaded URL is sent and reported.
     */
    suspend fun submitVideoByUrl(
        videoUri: String?,
        referenceVideoUrl: String?,
        text: String?,
        subtitlePosition: Int?,
        characterCategoryList: String?,
        callback: suspend (String?, Long) -> Unit
    ): API<ProgressBean> {
        var cleanVideo: String? = null
        // Upload happens only when no reference URL is given. If it fails, error 110 is returned
        // and no request goes out.
        if (referenceVideoUrl == null && videoUri != null) {
            val uploadedVideo = runCatching { imageUploadUseCase.uploadVideo(Uri.parse(videoUri)) }
            cleanVideo = uploadedVideo.getOrNull()
                ?: return ApiErrors.error(110, null, uploadedVideo.exceptionOrNull()?.message ?: "upload video error")
        }

        // This check sits after the upload, so it only triggers when both inputs are null; that
        // case returns 400 rather than the 110 or 120 used elsewhere.
        if (videoUri == null && referenceVideoUrl == null) {
            return ApiErrors.error(400, null, "Do Video Error ")
        }

        val taskResult = netRepository.extendVideo(cleanVideo, referenceVideoUrl, text, subtitlePosition, characterCategoryList)

        val data = taskResult.data
        return if (taskResult.isSuccess() && data != null) {
            callback.invoke(cleanVideo, data.create_id)
            pollTask(data.create_id)
        } else {
            ApiErrors.error(
                taskResult.code,
                null,
                taskResult.msg ?: ("Do Video Error ${taskResult.originThrowable?.message}")
            )
        }
    }

    private suspend fun runAvatarJob(
        imageUrl: String?,
        voiceId: String?,
        modelId: String?,
        text: String?,
        subtitlePosition: Int?,
        avatarStyle: String?,
        characterCategoryList: List<String>?,
        callback: suspend (Long) -> Unit
    ): API<ProgressBean> {
        // An image URL or a non-empty character list selects image-driven generation; otherwise
        // the job is text-only and subtitlePosition and avatarStyle are not sent.
        val taskResult = if (imageUrl != null || !characterCategoryList.isNullOrEmpty()) {
            netRepository.generateVideo(
                avatarUrl = imageUrl,
                referenceVideoUrl = modelId,
                textPosition = subtitlePosition?.toString(),
                avatarStyle = avatarStyle,
                characterCategoryList = characterCategoryList,
                voicePitch = null
            )
        } else {
            // Trace from runVideoJobWithDefaults with a blank image: prompt arrives as modelId and
            // is sent as videoUrl, taskName arrives as voiceId and is sent as text, and ratio
            // arrives as text and is sent as text2.
            netRepository.generateTextVideo(
                videoUrl = modelId,
                text = voiceId,
                text2 = text
            )
        }

        val data = taskResult.data
        return if (taskResult.isSuccess() && data != null) {
            callback.invoke(data.create_id)
            pollTask(data.create_id)
        } else {
            ApiErrors.error(
                taskResult.code,
                null,
                taskResult.msg ?: ("Do Video Error ${taskResult.originThrowable?.message}")
            )
        }
    }

    // Falls back to 2 seconds when the duration can't be read.
    fun getVideoDurationSeconds(videoUri: String): Int {
        // The retriever is released in finally, so it is freed whichever data-source branch ran
        // and whether or not extraction threw.
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var duration = 2
        try {
            val uri = Uri.parse(videoUri)
            when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> mediaMetadataRetriever.setDataSource(context, uri)
                ContentResolver.SCHEME_FILE -> {
                    val path = uri.path
                    if (path != null) mediaMetadataRetriever.setDataSource(path)
                    else mediaMetadataRetriever.setDataSource(context, uri)
                }
                "http", "https" -> mediaMetadataRetriever.setDataSource(videoUri, HashMap<String, String>())
                else -> mediaMetadataRetriever.setDataSource(context, uri)
            }
            val durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing or non-numeric duration becomes 0 ms. That maps to 0 seconds and leaves
            // the 2-second fallback in place.
            val durationMs = durationStr?.toLongOrNull() ?: 0L
            // The division truncates: 2999 ms gives 2.999, which becomes 2, and 800 ms gives 0,
            // which keeps the fallback of 2.
            val seconds = (durationMs / 1000.0).toInt()
            LogUtils.tag("LitVideoLog").d("Failed to get video duration: $seconds")

            if (seconds > 0) duration = seconds
        } catch (e: Exception) {
            LogUtils.tag("LitVideoLog").d("Failed to get video duration: ${e.message}")
        } finally {
            try {
                mediaMetadataRetriever.release()
            } catch (ignored: Exception) {
            }
        }
        return duration
    }

    // Polls every 6 seconds, at most 60 times, and stops if the login state changes meanwhile.
    private suspend fun pollVideoTask(taskId: Long): API<ProgressBean> {
        // The login state captured before polling starts is the baseline; any later switch between
        // logged in and logged out ends the wait.
        val initLogin = accountRepository.observeUser().first() != null
        var elapsedSeconds = 0
        // The counter counts polls, not seconds. With a 6-second delay after each pending poll,
        // the loop waits about 360 seconds before reporting a timeout.
        while (elapsedSeconds < 60) {
            if ((accountRepository.observeUser().first() != null) != initLogin) {
                return ApiErrors.error(400, null, "login state change")
            }
            val response = netRepository.fetchImageProgress(taskId)
            if (!response.isSuccess()) {
                return response
            }

            val progress = response.data ?: return response
            // Status 0 means still pending; any other status ends polling. Status 2 becomes error
            // 210 with the job's own error text, and other statuses return the progress response
            // as a success.
            if (progress.status != 0) {
                // VIP state is refreshed once the job reaches a final status, before the result
                // goes back to the caller.
                userVipStateUseCase.refresh()
                return if (progress.status == 2) {
                    ApiErrors.error(210, null, progress.error ?: response.msg)
                } else {
                    response
                }
            }

            delay(6000L)
            elapsedSeconds++
        }

        return ApiErrors.error(400, null, "time out")
    }

    // Polls every 6 seconds, at most 60 times, and stops if the login state changes meanwhile.
    private suspend fun pollTask(taskId: Long): API<ProgressBean> {
        val initLogin = accountRepository.observeUser().first() != null
        var elapsedSeconds = 0
        while (elapsedSeconds < 60) {
            if ((accountRepository.observeUser().first() != null) != initLogin) {
                return ApiErrors.error(400, null, "login state change")
            }
            // Same loop as pollVideoTask, but it reads the video-progress endpoint; the face-swap
            // image route is the only caller of the other poller.
            val response = netRepository.fetchVideoProgress(taskId)
            if (!response.isSuccess()) {
                return response
            }

            // A successful response with no data is returned as it is, without further polling.
            val progress = response.data ?: return response
            if (progress.status != 0) {
                userVipStateUseCase.refresh()
                return if (progress.status == 2) {
                    ApiErrors.error(210, null, progress.error ?: response.msg)
                } else {
                    response
                }
            }

            delay(6_000L)
            elapsedSeconds++
        }

        return ApiErrors.error(400, null, "time out")
    }


    /**
     * Starts one upload per URI in the caller's scope so they run concurrently. A null upload
     * result fails through the non-null assertion, and awaitAll rethrows the first failure.
     */
    private suspend fun uploadImages(coroutineScope: CoroutineScope, imageUrls: List<String>): List<String> {
        val deferredResults = imageUrls.map { imageUrl ->  coroutineScope.async { imageUploadUseCase.uploadImage(Uri.parse(imageUrl))!!.first } }
        return deferredResults.awaitAll()
    }
}
