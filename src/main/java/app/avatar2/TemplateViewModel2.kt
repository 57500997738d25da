/*
 * Backs a template screen. It loads template categories into uiState, builds one cached paging
 * flow per category code, and renders two zoomable bitmaps into cached image files. The save
 * result goes out once through eventFlow. Screens observe uiState and call pagesFor for each
 * category. They should collect eventFlow before calling mergeAndUpload, since results emitted
 * while nothing collects are dropped.
 */
package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.billing.product.VideoUploader
import app.components.ZoomedBitmap
import app.home.components.UiState
import app.image2.createFetchList
import app.network.data.MediaRepository
import app.ui.components.BitmapUtils
import com.fennovia.data.model.GalleryClassBean
import com.fennovia.data.model.VideoTemplateBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TemplateViewModel2 @Inject constructor(
    private val ossImageUploadUseCase: VideoUploader,
    private val netRepository: MediaRepository,
    private val application: Application,
) : ViewModel() {

    /**
     * There is no replay or buffer. Emit waits until current collectors take a result, and the
     * result is lost if none are collecting.
     */
    private val mutableEvents = MutableSharedFlow<SaveResult>()
    val eventFlow = mutableEvents.asSharedFlow()

    /**
     * mergeAndUpload renders both holders; the base image is passed first when they are joined.
     */
    val baseBitmap = ZoomedBitmap()
    val overlayBitmap = ZoomedBitmap()

    private val mutableUiState = MutableStateFlow<UiState<List<GalleryClassBean>>>(UiState.Loading)
    val uiState = mutableUiState.asStateFlow()

    // 每个分类 code 只创建一次分页流
    private val pagesByCode = mutableMapOf<String, Flow<PagingData<VideoTemplateBean>>>()

    /**
     * The flow is built once per code, so repeated calls reuse it. cachedIn keeps loaded pages for
     * the life of the ViewModel scope.
     */
    fun pagesFor(code: String): Flow<PagingData<VideoTemplateBean>> =
        pagesByCode.getOrPut(code) {
            Pager(
                PagingConfig(pageSize = 30),
                pagingSourceFactory = { createPager(code) },
            ).flow.cachedIn(viewModelScope)
        }

    /**
     * Asks for 30 items per page, the same size as the PagingConfig above.
     */
    private fun createPager(code: String) = createFetchList<VideoTemplateBean> { page ->
        netRepository.fetchGalleryListByType(code, page, 30)
    }

    fun loadTemplates() {
        viewModelScope.launch {
            // Categories are fetched only once. A later call does nothing after Success, while
            // Loading or Error states fetch again.
            if (mutableUiState.value is UiState.Success) return@launch
            mutableUiState.emit(UiState.Loading)
            val templateClasses = netRepository.fetchGalleryClassesByType()
            // A null or empty list counts as an error, so Success always holds at least one
            // category.
            if (templateClasses.isSuccess && !templateClasses.data.isNullOrEmpty()) {
                mutableUiState.emit(UiState.Success(templateClasses.data!!))
            } else {
                mutableUiState.emit(UiState.Error)
            }
        }
    }

    /**
     * A null render, a failed cache save or any thrown error all end with a single Error event.
     */
    fun mergeAndUpload(templateBean: VideoTemplateBean) {
        viewModelScope.launch {
            try {
                val mainBitmap = baseBitmap.renderBitmap()
                // This local shadows the property. From here on, overlayBitmap means the rendered
                // bitmap.
                val overlayBitmap = overlayBitmap.renderBitmap()

                if (mainBitmap == null || overlayBitmap == null) {
                    mutableEvents.emit(SaveResult.Error)
                    return@launch
                }

                when (templateBean.type) {
                    // Types 5 and 21 keep the two images separate and send both URIs. Any other
                    // type joins them side by side and sends one URI, leaving savedUri2 null.
                    5, 21 -> {
                        // type 5/21: 分别保存主图和叠加图
                        // 保存主图
                        val mainUri = ossImageUploadUseCase.saveBitmapToCache(mainBitmap)
                            ?.let { Uri.fromFile(it).toString() }
                            ?: run { mutableEvents.emit(SaveResult.Error); return@launch }

                        // 保存叠加图
                        val overlayUri = ossImageUploadUseCase.saveBitmapToCache(overlayBitmap)
                            ?.let { Uri.fromFile(it).toString() }
                            ?: run { mutableEvents.emit(SaveResult.Error); return@launch }
                        mutableEvents.emit(
                            SaveResult.Success(
                                savedUri = mainUri,
                                savedUri2 = overlayUri,
                            )
                        )
                    }

                    else -> {
                        // 普通type: 横向拼接两图
                        val mergedBitmap = BitmapUtils.joinBitmapsHorizontally(mainBitmap, overlayBitmap)
                        // The result is the file URI string of the cached image. A null file emits
                        // Error and stops.
                        val savedUri = ossImageUploadUseCase.saveBitmapToCache(mergedBitmap)
                            ?.let { Uri.fromFile(it).toString() }
                            ?: run { mutableEvents.emit(SaveResult.Error); return@launch }
                        mutableEvents.emit(SaveResult.Success(savedUri))
                    }
                }

            } catch (_: Throwable) {
                mutableEvents.emit(SaveResult.Error)
            }
        }
    }

}
