/*
 * The Intent carries a job from a put…Extras call on the sending side to dispatch on the receiving
 * side. Each put call writes the kind tag and the task id, then the extras for that kind. The keys
 * are plain string literals shared by writer and reader, so a key renamed on one side only is read
 * back as null. Some keys, such as "prompt", "duration" and "video_url", are used by more than one
 * kind, and only the kind tag tells them apart.
 */
package jobs

import android.content.Intent
import com.fennovia.data.model.VideoTemplateBean
import kotlinx.serialization.json.Json

/**
 * Writes each job kind's inputs into the service intent and reads them back for the matching
 * callback.
 */
object AIJobDispatcher {

    /**
     * Each kind constant must be the same on the put side and in the matching branch of dispatch.
     */
    private const val KIND = "job_kind"
    private const val TASK_ID = "task_id"
    private const val KIND_TEXT_TO_VIDEO = "text_to_video"
    private const val KIND_TEMPLATE = "template"
    private const val KIND_EXTENSION = "extension"
    private const val KIND_AVATAR = "avatar"
    private const val KIND_FACE_SWAP = "face_swap"

    /**
     * duration is an Int? and may be stored as null; dispatch reads it back as null, not 0.
     */
    fun putTextToVideoExtras(intent: Intent, taskId: Int, styleUrl: String?, style: String, prompt: String, ratio: String?, duration: Int?) {
        intent.putExtra(KIND, KIND_TEXT_TO_VIDEO).putExtra(TASK_ID, taskId)
            .putExtra("style_url", styleUrl).putExtra("style", style).putExtra("prompt", prompt)
            .putExtra("ratio", ratio).putExtra("duration", duration)
    }

    /**
     * The template travels as a kotlinx.serialization JSON string, so VideoTemplateBean needs a
     * serializer.
     */
    fun putTemplateExtras(intent: Intent, taskId: Int, fileUri: String, fileUri2: String?, fileUri3: String?, template: VideoTemplateBean) {
        intent.putExtra(KIND, KIND_TEMPLATE).putExtra(TASK_ID, taskId)
            .putExtra("file_uri", fileUri).putExtra("file_uri2", fileUri2).putExtra("file_uri3", fileUri3)
            .putExtra("template", Json.encodeToString(template))
    }

    /**
     * The extras are stored by parameter position: styleUrl under "history_id", text under
     * "video_url" and style under "quality".
     */
    fun putExtensionExtras(intent: Intent, taskId: Int, styleUrl: String?, text: String?, prompt: String, duration: Int?, style: String?) {
        intent.putExtra(KIND, KIND_EXTENSION).putExtra(TASK_ID, taskId)
            .putExtra("history_id", styleUrl).putExtra("video_url", text).putExtra("prompt", prompt)
            .putExtra("duration", duration).putExtra("quality", style)
    }

    fun putAvatarExtras(
        intent: Intent, taskId: Int, imagePath: String, audioPath: String?, audioDuration: Int?, audioText: String?,
        ttsApiType: String?, ttsId: String?, accent: ArrayList<String>?
    ) {
        // accent is stored as a string array list and reaches onAiAvatar as a List.
        intent.putExtra(KIND, KIND_AVATAR).putExtra(TASK_ID, taskId)
            .putExtra("image_path", imagePath).putExtra("audio_path", audioPath).putExtra("audio_duration", audioDuration)
            .putExtra("audio_text", audioText).putExtra("tts_api_type", ttsApiType).putExtra("tts_id", ttsId)
            .putStringArrayListExtra("accent", accent)
    }

    fun putFaceSwapExtras(intent: Intent, taskId: Int, imgUrl: String?, audioAVUrl: String?, aVFaceHeadUrl: String?) {
        // audioAVUrl is stored under "video_url", the same key the extension kind uses.
        intent.putExtra(KIND, KIND_FACE_SWAP).putExtra(TASK_ID, taskId)
            .putExtra("img_url", imgUrl).putExtra("video_url", audioAVUrl).putExtra("face_url", aVFaceHeadUrl)
    }

    /**
     * Calls the callback of the intent's job kind; an intent of no known kind calls none. The
     * extension callback gets the history id as `text` and the video URL as `styleUrl`.
     */
    suspend fun dispatch(
        intent: Intent,
        onTextToVideo: suspend (taskId: Int, styleUrl: String?, ratio: String?, duration: Int?, style: String, text: String) -> Unit,
        onTemplate: suspend (taskId: Int, fileUri: String, fileUri2: String?, fileUri3: String?, template: VideoTemplateBean?) -> Unit,
        onExtension: suspend (taskId: Int, text: String?, styleUrl: String?, duration: Int?, style: String?, actionHint: String?) -> Unit,
        onAiAvatar: suspend (
            taskId: Int, imagePath: String?, audioPath: String?, audioDuration: Int?, audioText: String?,
            ttsApiType: String?, ttsId: String?, accentRef: List<String>?
        ) -> Unit,
        onFaceSwap: suspend (taskId: Int, imgUrl: String?, audioAVUrl: String?, aVFaceHeadUrl: String?) -> Unit,
    ) {
        // An intent with no task id gives 0 here.
        val taskId = intent.getIntExtra(TASK_ID, 0)
        when (intent.getStringExtra(KIND)) {
            // A missing style or prompt is passed on as an empty string; the prompt arrives as the
            // text parameter.
            KIND_TEXT_TO_VIDEO -> onTextToVideo(
                taskId, intent.getStringExtra("style_url"), intent.getStringExtra("ratio"), intent.intOrNull("duration"),
                intent.getStringExtra("style").orEmpty(), intent.getStringExtra("prompt").orEmpty()
            )

            // A missing template, or one that fails to decode, reaches onTemplate as null instead
            // of throwing; a missing file_uri becomes "".
            KIND_TEMPLATE -> onTemplate(
                taskId, intent.getStringExtra("file_uri").orEmpty(), intent.getStringExtra("file_uri2"),
                intent.getStringExtra("file_uri3"),
                intent.getStringExtra("template")?.let { runCatching { Json.decodeFromString<VideoTemplateBean>(it) }.getOrNull() }
            )

            // The prompt is passed as actionHint and the quality as style.
            KIND_EXTENSION -> onExtension(
                taskId, intent.getStringExtra("history_id"), intent.getStringExtra("video_url"), intent.intOrNull("duration"),
                intent.getStringExtra("quality"), intent.getStringExtra("prompt")
            )

            KIND_AVATAR -> onAiAvatar(
                taskId, intent.getStringExtra("image_path"), intent.getStringExtra("audio_path"),
                intent.intOrNull("audio_duration"), intent.getStringExtra("audio_text"), intent.getStringExtra("tts_api_type"),
                intent.getStringExtra("tts_id"), intent.getStringArrayListExtra("accent")
            )

            KIND_FACE_SWAP -> onFaceSwap(
                taskId, intent.getStringExtra("img_url"), intent.getStringExtra("video_url"), intent.getStringExtra("face_url")
            )
        }
    }

    /**
     * Reading the raw extras value keeps a missing or null integer as null, where getIntExtra
     * would need a default such as 0. The suppression covers the untyped, deprecated Bundle.get.
     */
    @Suppress("DEPRECATION")
    private fun Intent.intOrNull(key: String): Int? = extras?.get(key) as? Int
}
