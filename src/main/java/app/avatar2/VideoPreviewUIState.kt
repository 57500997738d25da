/*
 * An immutable snapshot of the preview screen's progress flags, its source image URL and its
 * downloaded file.
 */
package app.avatar2

import java.io.File

data class VideoPreviewUIState(
    val isDownloading: Boolean = false,
    val isDialogLoading: Boolean = false,
    val isDeleting: Boolean = false,
    val imageUrl: String?,
    val localFile: File? = null
)
