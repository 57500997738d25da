/*
 * Holds the state for a face-swap screen opened through a navigation route. The image, video and
 * face image start from the route's arguments and are exposed as read-only state flows. When the
 * route carries a video, init asks the use case for its length in seconds, and the duration flow
 * stays 0 until that answer arrives or when there is no video. Two paged lists, model images and
 * model videos, are fetched 30 per page from the repository and cached in the view model's scope.
 */
package app.mivora

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.avatar.AvatarTaskUseCase
import app.image2.createFetchListSource
import app.network.data.MediaRepository
import com.fennovia.func.nav.CustomToVideoRoute
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FaceSwapViewModel @Inject constructor(
    private val netRepository: MediaRepository,
    private val application: Application,
    val mivoViaUseCase: AvatarTaskUseCase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Decoded from the saved state, so the initial values come back when the screen is restored.
     */
    private val route: CustomToVideoRoute = savedStateHandle.toRoute()

    private val _imageFlow = MutableStateFlow(route.swapFaceInitImage)
    val imageFlow = _imageFlow.asStateFlow()

    private val _videoFlow = MutableStateFlow(route.swapFaceInitVideo)
    val videoFlow = _videoFlow.asStateFlow()

    private val _faceImageFlow = MutableStateFlow(route.swapFaceInitFaceImage)
    val faceImageFlow = _faceImageFlow.asStateFlow()


    private val _duration = MutableStateFlow(0)
    val duration = _duration.asStateFlow()

    /**
     * Three bundled drawables, addressed as android.resource URIs built from the app's package
     * name.
     */
    val swapFaceSamples = listOf(
        "android.resource://${application.packageName}/drawable/swap_face_1",
        "android.resource://${application.packageName}/drawable/swap_face_2",
        "android.resource://${application.packageName}/drawable/swap_face_3",
    )

    init {
        route.swapFaceInitVideo?.let { uri ->
            viewModelScope.launch {
                val duration = mivoViaUseCase.getVideoDurationSeconds(uri)
                _duration.value = duration
            }
        }
    }

    private fun createImagePagingSource() = createFetchListSource { page ->
        netRepository.fetchModelImages(page = page, pageSize = 30)
    }

    /**
     * cachedIn keeps loaded pages in the view model scope, so a new collector reuses them instead
     * of fetching again.
     */
    val imagePagingFlow = Pager(PagingConfig(pageSize = 30)) { createImagePagingSource() }.flow.cachedIn(viewModelScope)

    private fun createVideoPagingSource() = createFetchListSource { page ->
        netRepository.fetchModelVideos(page = page, pageSize = 30)
    }

    val videoPagingFlow = Pager(PagingConfig(pageSize = 30)) { createVideoPagingSource() }.flow.cachedIn(viewModelScope)


}
