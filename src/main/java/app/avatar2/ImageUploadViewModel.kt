/*
 * Joins two user-adjusted images side by side into one bitmap, saves it to cache, and reports the
 * result as a one-shot event. mergeAndUpload renders both ZoomedBitmap holders, joins them with
 * BitmapUtils.joinBitmapsHorizontally and passes the result to saveBitmapToCache. It then emits
 * Success with the saved file's URI string, or Error otherwise. The shared flow has no replay, so
 * an event emitted while nothing collects events is lost.
 */
package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.product.VideoUploader
import app.components.ZoomedBitmap
import app.ui.components.BitmapUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ImageUploadViewModel @Inject constructor(
    private val ossImageUploadUseCase: VideoUploader,
    private val application: Application
) : ViewModel() {
    private val _uploadState = MutableSharedFlow<SaveResult>()
    val events: SharedFlow<SaveResult> = _uploadState.asSharedFlow()

    val firstImage = ZoomedBitmap()
    val secondImage = ZoomedBitmap()

    fun mergeAndUpload() {
        viewModelScope.launch {
            runCatching {
                val img1 = firstImage.renderBitmap()
                val img2 = secondImage.renderBitmap()

                if (img1 == null || img2 == null) {
                    // 处理图片为空的情况
                    _uploadState.emit(SaveResult.Error)
                    // Leaves the whole coroutine after Error is emitted, so neither onSuccess nor
                    // onFailure runs and no second event follows.
                    return@launch
                }
                val bitmap =
                    BitmapUtils.joinBitmapsHorizontally(img1, img2)
                val file = ossImageUploadUseCase.saveBitmapToCache(bitmap)
                file?.toUri()
            }.onSuccess {
                // A null file from saveBitmapToCache becomes Error rather than Success.
                _uploadState.emit(if (it != null) SaveResult.Success(it.toString()) else SaveResult.Error)
            }.onFailure {
                // Any exception from rendering, joining or saving ends up here as Error.
                _uploadState.emit(SaveResult.Error)
            }
        }
    }
}
