package app.avatar

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

class FetchUrl(
    private val url: String,
    private val task: AvatarTaskUseCase
) {

    suspend fun invokeScoped(scope: CoroutineScope): String {
        // Anything starting with "http", including "https", is returned unchanged with no upload;
        // other strings are parsed as a Uri and uploaded.
        return if (url.startsWith("http")) {
            url
        } else {
            val imageUrl = url
            // Failures of the upload are rethrown; only a missing or blank result becomes "download error"
            (runCatching {
                task.imageUploadUseCase.uploadImage(Uri.parse(imageUrl))
            }.getOrThrow()?.first as String?).let {
                if (it.isNullOrBlank()) {
                    throw Exception("download error")
                }
                it
            }
        }
    }

}
