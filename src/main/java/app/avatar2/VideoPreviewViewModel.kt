/*
 * When it is created, it logs an analytics event and brings the result into the cache directory,
 * either by downloading it when an image URL is set or by transcoding the video URL. It then
 * stores the local file in uiState. saveToGallery and deleteRecord act on that file or on the
 * route's record, and report back through the events shared flow. In every step, a non-empty
 * resultImageUrl is the test for whether the result is an image.
 */
package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import android.webkit.URLUtil
import android.widget.Toast
import androidx.core.net.toFile
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.analytics.AnalyticsTracker
import app.billing.product.ConfigRefresher
import app.billing.product.VideoTranscoder
import app.billing.product.VideoUriProvider
import app.network.data.GlobalEventRepository
import app.network.data.MediaRepository
import app.resources.R
import com.fennovia.func.nav.VideoPreviewRoute
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class VideoPreviewViewModel @Inject constructor(
    private val application: Application,
    private val mediaSaveUseCase: VideoUriProvider,
    private val videoTransformUseCase: VideoTranscoder,
    private val reviewUseCase: ConfigRefresher,
    private val globalEventRepository: GlobalEventRepository,
    private val netRepository: MediaRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val route: VideoPreviewRoute = savedStateHandle.toRoute<VideoPreviewRoute>()

    /**
     * imageUrl is seeded from the route's originUrl, and localFile stays null until the fetch in
     * init succeeds.
     */
    private val _uiState = MutableStateFlow(VideoPreviewUIState(imageUrl = route.originUrl))
    val uiState = _uiState.asStateFlow()
    /**
     * There is no replay buffer, so save and delete results emitted while no collector is active
     * are lost.
     */
    private val _events = MutableSharedFlow<FileOperationResult>()
    val events = _events.asSharedFlow()

    init {
        AnalyticsTracker.logEvent("Creating", "CreationComplete_Page", route.source)
        viewModelScope.launch {
            _uiState.update { it.copy(isDownloading = true) }
            // A non-empty resultImageUrl marks an image result. saveToGallery and deleteRecord use
            // the same test, so all three paths pick the same branch.
            if (route.resultImageUrl.isNotEmpty()) {
                // The file name is guessed from the URL alone.
                val downloadedFile = mediaSaveUseCase.downloadFile(
                    parentFolder = application.cacheDir,
                    fileUrl = route.resultImageUrl,
                    fileName = URLUtil.guessFileName(route.resultImageUrl, null, null)
                )
                // On failure localFile stays null, so a later saveToGallery call does nothing.
                if (downloadedFile == null) {
                    _uiState.update { it.copy(isDownloading = false) }
                    Toast.makeText(application, R.string.download_failed, Toast.LENGTH_SHORT).show()
                } else {
                    _uiState.update { it.copy(isDownloading = false, localFile = downloadedFile) }
                }
            } else {
                // Video results are transcoded with no scale effect and no watermark, straight
                // into the cache directory.
                val file = videoTransformUseCase.transcodeSimple(
                    cacheDir = application.cacheDir,
                    addScaleEffect = false,
                    addWatermark = false,
                    videoUrl = route.resultUrl
                )
                if (file == null) {
                    _uiState.update { it.copy(isDownloading = false) }
                    Toast.makeText(application, R.string.download_failed, Toast.LENGTH_SHORT).show()
                } else {
                    _uiState.update { it.copy(isDownloading = false, localFile = file) }
                }
            }
        }
    }

    fun saveToGallery() {
        viewModelScope.launch {
            // If the file is not ready, because the fetch is still running or has failed, the call
            // returns without changing flags or emitting an event.
            val file = uiState.value.localFile ?: return@launch
            _uiState.update { it.copy(isDialogLoading = true) }
            // An empty resultImageUrl sends the file through insertVideoToGallery, while image
            // results go through insertVideoFromPath.
            val uri = if (route.resultImageUrl.isEmpty()) {
                mediaSaveUseCase.insertVideoToGallery(file.absolutePath)
            } else {
                mediaSaveUseCase.insertVideoFromPath(file.absolutePath)
            }
            _uiState.update { it.copy(isDialogLoading = false) }
            // The uri is passed on exactly as the insert call returned it, and the collector
            // decides what it means.
            _events.emit(FileOperationResult.SaveResult(uri))
        }
    }

    fun deleteRecord() {
        viewModelScope.launch {
            _uiState.update { it.copy(isDeleting = true) }
            // The single recordId from the route is wrapped in a one-element list and sent to the
            // image or the video delete call.
            val res = if (route.resultImageUrl.isNotEmpty()) {
                netRepository.deleteImages(listOf(route.recordId))
            } else {
                netRepository.deleteVideos(listOf(route.recordId))
            }
            _uiState.update { it.copy(isDeleting = false) }
            // isImg repeats the branch test, so the collector knows which kind of record the
            // result refers to.
            _events.emit(
                FileOperationResult.DeleteResult(
                    isSuccess = res.isSuccess(),
                    isImg = route.resultImageUrl.isNotEmpty(),
                    recordId = route.recordId
                )
            )
        }
    }

}
