/*
 * Loads the image named by the navigation route into a zoomable bitmap holder as soon as the view
 * model is created. On request it renders the current crop, writes it to cache through the
 * uploader and reports the outcome as a one-shot event. The Compose state flags isProcessing and
 * isSaving cover those two phases for progress UI.
 */
package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.net.toUri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.billing.product.UserVipRepository
import app.billing.product.VideoUploader
import app.components.ZoomedBitmap
import app.image2.ImageLoaders
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.func.nav.CropImageRoute
import com.fennovia.func.nav.CustomNavType
import coil.Coil
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CropImageViewModel @Inject constructor(
    private val user: UserVipRepository,
    private val ossImageUploadUseCase: VideoUploader,
    private val application: Application,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The type map lets toRoute decode route arguments of type VideoTemplateBean through the
     * custom NavType, which the default navigation types cannot do.
     */
    val route = savedStateHandle.toRoute<CropImageRoute>(mapOf(
        typeOf<VideoTemplateBean>() to CustomNavType.videoTemplateBeanType))

    /**
     * There is no replay buffer, so an event emitted while no collector is active is lost.
     */
    private val event = MutableSharedFlow<CropEvent>()
    val eventFlow = event.asSharedFlow()
    var isProcessing by mutableStateOf(false)
    val croppedImage = ZoomedBitmap(8f)
    var isSaving by mutableStateOf(false)

    init {
        viewModelScope.launch {
            isProcessing = true
            val bm = ImageLoaders.loadBitmapFromUrl(application, Coil.imageLoader(application), route.imageUri)
            // If loading returns null, no bitmap is fitted, and uploadCroppedImage then returns at
            // once without emitting anything.
            bm?.let(croppedImage::fitBitmap)
            isProcessing = false
        }
    }

    fun uploadCroppedImage() {
        if (croppedImage.bitmap == null) return
        viewModelScope.launch {
            isSaving = true
            // A failed render, a null cache file or any thrown exception all end here as a null
            // result, which becomes a Failure event.
            val result = runCatching {
                val img = croppedImage.renderBitmap()?.let { ossImageUploadUseCase.saveBitmapToCache(it) }
                img?.toUri()
            }.getOrNull()?.toString()
            // The flag is cleared before emitting, so the spinner stops before the screen reacts
            // to the result.
            isSaving = false
            if (result.isNullOrBlank()) {
                event.emit(CropEvent.Failure)
            } else {
                event.emit(CropEvent.Success(result))
            }
        }
    }
}
