/*
 * Chooses the source video for a custom-to-video screen from the navigation route and exposes the
 * chosen URI, history id and a quality label as Compose state. At start a remote URL goes through
 * loadRemoteVideo, which fetches a cached copy and passes it on. A local URI goes straight to
 * loadLocalVideo. loadLocalVideo rejects files over 50 MB, then sets state and derives quality
 * from the video height. A separate pager streams history items in pages of 20.
 */
package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.mutableStateOf
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.billing.product.VideoUriProvider
import app.network.data.MediaRepository
import app.res.ids.StringIds
import app.ui.components.ToastUtils
import app.logging.SignatureHelper as HashUtils
import com.fennovia.func.nav.CustomToVideoRoute
import kotlinx.coroutines.launch

@HiltViewModel
class VideoSourceViewModel @Inject constructor(
    private val mediaSaveUseCase: VideoUriProvider,
    private val netRepository: MediaRepository,
    val application: Application,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val customRoute = savedStateHandle.toRoute<CustomToVideoRoute>()

    val historyId = mutableStateOf<String?>(null)
    val videoUriState = mutableStateOf<String?>(null)
    /**
     * "360p" is the fallback whenever there is no video or its height cannot be read.
     */
    val qualityState = mutableStateOf("360p")
    
    val isLoading = mutableStateOf(false)
    
    init {
        viewModelScope.launch {
            val oldUri = customRoute.videExtensionVideoUrl
            when {
                oldUri == null -> {
                    videoUriState.value = null
                    qualityState.value = "360p"
                }
                // The "http" prefix also matches https URLs.
                oldUri.startsWith("http") -> {
                    loadRemoteVideo(customRoute.videExtensionHistoryId, oldUri)
                }
                else -> {
                    loadLocalVideo(customRoute.videExtensionHistoryId, oldUri.toUri())
                }
            }
        }
    }

    /**
     * Returns the size in bytes, or -1 when a content query yields no cursor, no row or no SIZE
     * column. Since -1 never exceeds the limit, a video of unknown size passes the size check.
     */
    private fun readSize(uri: Uri): Long {

        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.toFile().length()
        } else {
            val cursor = application.contentResolver.query(uri, null, null, null, null)


            return cursor?.use {
                if (!it.moveToFirst()) return@use -1L
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                if (sizeIndex < 0) return@use -1L
                val size = it.getLong(sizeIndex)
                size
            } ?: -1L
        }
    }

    private fun detectQuality(context: Context, uri: Uri): String {
        val retriever = MediaMetadataRetriever()
        return try {
            // A missing scheme returns early, but the finally block still releases the retriever.
            when (uri.scheme ?: return "360p") {
                ContentResolver.SCHEME_CONTENT -> retriever.setDataSource(context, uri)
                ContentResolver.SCHEME_FILE -> retriever.setDataSource(uri.path ?: return "360p")
                else -> retriever.setDataSource(uri.toString())
            }

            val height = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toIntOrNull() ?: return "360p"

            // For example, a height of 720 is not over 720 but is over 540, so it gives "720p". A
            // height of 1080 gives "1080p", and 480 gives "540p".
            when {
                height > 720 -> "1080p"
                height > 540 -> "720p"
                height > 360 -> "540p"
                else -> "360p"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "360p"
        } finally {
            retriever.release()
        }
    }

     /**
      * loadLocalVideo starts its own coroutine, so isLoading turns false before the size check and
      * quality detection finish.
      */
     fun loadRemoteVideo(historyId: String?, netVideoUrl: String) {
        viewModelScope.launch {
                isLoading.value = true
                // The cache file name comes from HashUtils.md5 of the URL plus ".mp4", so the same
                // URL always maps to the same file name.
                val uri: Uri? = mediaSaveUseCase.getSharedVideoUri(false,application.cacheDir,netVideoUrl,"${HashUtils.md5(netVideoUrl)}.mp4")
                loadLocalVideo(historyId,uri)
                isLoading.value = false
        }
    }

    /**
     * A null URI clears the selection at once, without starting a coroutine.
     */
    fun loadLocalVideo(historyId: String?, uri: Uri?) {
        if (uri == null) {
            videoUriState.value = null
            qualityState.value = "360p"
            return
        }
        viewModelScope.launch {
            // 判断视频大小是否超过50MB
            if (readSize(uri) > 50 * 1024 * 1024) {
                ToastUtils.show(StringIds.videoTooLarge)
                return@launch
            }
            // State is written only after the size check passes, so a video that is too large
            // leaves the previous selection in place.
            this@VideoSourceViewModel.historyId.value = historyId
            videoUriState.value = uri.toString()
            qualityState.value = detectQuality(application, uri)
        }
    }


    /**
     * pageSize 20 appears both in the config and in the source. cachedIn keeps loaded pages for as
     * long as the ViewModel lives.
     */
    val historyVideos = Pager(
        PagingConfig(pageSize = 20)
    ) {
        TemplatePagingSource(
            netRepository,
            pageSize = 20
        )
    }.flow.cachedIn(viewModelScope)
}
