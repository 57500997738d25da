/*
 * Collects a display name, byte size and playback duration for an audio URI into an AudioFileInfo.
 * getFileInfo reads name and size from the content resolver first, then falls back to a File built
 * from the URI path, then calls getDuration. Each lookup swallows its own errors and keeps its
 * defaults; only the final check turns a total failure into an exception.
 */
package app.video

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import com.fennovia.domain.utils.AudioFileInfo
import java.io.File

object AudioInfoExtractor {

    /**
     * Returns milliseconds, or 0 when the source cannot be opened, the key is absent or the value
     * is not a number, so 0 means unknown to callers.
     */
    fun getDuration(context: Context, uri: Uri): Long {

        val mediaMetadataRetriever = MediaMetadataRetriever()

        return try {
            val path = uri.path
            if (uri.scheme == ContentResolver.SCHEME_FILE && path != null) {
                mediaMetadataRetriever.setDataSource(path)
            } else {
                mediaMetadataRetriever.setDataSource(context, uri)
            }

            val extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            extractMetadata?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            try {
                // Release runs on every path, including after a failure, and an error while
                // releasing cannot change the returned value.
                mediaMetadataRetriever.release()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    fun getFileInfo(context: Context, uri: Uri): AudioFileInfo {
        // The placeholder name also acts as a marker, which the fallback below compares against to
        // tell whether the cursor supplied a real name.
        var fileName = "audio_file.mp3"
        var fileSize = 0L

        try {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)

                    if (nameIndex >= 0) fileName = cursor.getString(nameIndex) ?: "audio_file.mp3"
                    if (sizeIndex >= 0) fileSize = cursor.getLong(sizeIndex)
                }
            }
        } catch (e: Exception) {
            // ignore
        }

        // Example: a cursor giving song.ogg with size 0 still enters this fallback, and an
        // existing file then overwrites both the name and the size.
        if (fileSize == 0L || fileName == "audio_file.mp3") {
            try {
                val file = when {
                    uri.scheme == ContentResolver.SCHEME_FILE -> File(uri.path ?: "")
                    uri.scheme == ContentResolver.SCHEME_CONTENT && uri.path != null -> File(uri.path!!)
                    else -> null
                }
                if (file != null && file.exists()) {
                    fileName = file.name
                    try {
                        fileSize = file.length()
                    } catch (e: Exception) {
                        // keep the size from the cursor
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        }

        val durationMs = getDuration(context, uri)

        // Если мы вообще ничего не смогли узнать о медиа, бросаем исключение
        if (durationMs == 0L && fileSize == 0L) {
            throw IllegalArgumentException("Cannot extract audio metadata from URI: $uri")
        }

        return AudioFileInfo(
            uri = uri.toString(),
            fileName = fileName,
            durationMs = durationMs,
            fileSizeBytes = fileSize
        )
    }
}
