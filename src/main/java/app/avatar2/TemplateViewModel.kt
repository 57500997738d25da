/*
 * Keeps the state for a template screen. It loads the category list once into uiState and keeps
 * one cached paged flow of video templates per category code. It also turns the two images held in
 * firstImage and secondImage into cache files, and reports the resulting URIs as one-shot events
 * on uiEventFlow. The UI must fill both image holders before calling saveTemplateImages. Paged
 * flows are cached in viewModelScope, so they last until the view model is cleared.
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
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import app.billing.product.VideoUploader
import app.components.ZoomedBitmap as BitmapStateHolder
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
import logging.LogUtils


/**
 * @brief 模板列表的UI状态管理类
 */
@HiltViewModel
class TemplateViewModel @Inject constructor(
    private val ossImageUploadUseCase: VideoUploader,
    private val netRepository: MediaRepository,
    private val application: Application
) : ViewModel(){
    // SharedFlow 专门用于事件传递, 发布事件无论有没有订阅者都有效,订阅时已经错过的事件不会重发
    private val events = MutableSharedFlow<SaveResult>()

    val uiEventFlow = events.asSharedFlow()

    /**
     * Rendered when saving; for types other than 5 and 21 this bitmap is passed first to
     * joinBitmapsHorizontally.
     */
    val firstImage = BitmapStateHolder()

    val secondImage = BitmapStateHolder()

    // 私有可变状态，用于更新界面状态
    private val mutableUiState = MutableStateFlow<UiState<List<GalleryClassBean>>>(UiState.Loading)
    // 公开只读状态，用于暴露给UI观察
    val uiState = mutableUiState.asStateFlow()



    /**
     * Keyed by category code, so going back to a category reuses its loaded pages instead of
     * building a new Pager.
     */
    private val pagingCache = mutableMapOf<String, Flow<PagingData<VideoTemplateBean>>>()

    // 获取或创建Flow
    fun getPagingFlow(code:String): Flow<PagingData<VideoTemplateBean>> {
        // getOrPut builds the Pager only on the first request for a code; later calls with the
        // same code return the same cached flow.
        return pagingCache.getOrPut(code) {
            Pager(
                PagingConfig(30),
            ) {
                // The Pager calls this factory whenever it needs a new source, for example after
                // invalidation, so each refresh gets a fresh PagingSource for the same code.
                loadPagingData(code)
            }.flow.cachedIn(viewModelScope)
        }
    }

    private fun loadPagingData(code: String): PagingSource<Int, VideoTemplateBean> {
        // The page size of 30 matches PagingConfig(30); the page value supplied by createFetchList
        // is passed straight to the repository.
        return createFetchList() { page ->
            netRepository.fetchGalleryListByType(code, page, 30)
        }
    }



    /**
     * @brief 加载分类列表
     */
    fun loadTemplates() {
        // Once the list has loaded, later calls do nothing; after Error, or while still Loading, a
        // call fetches again, so two quick calls can both fetch.
        viewModelScope.launch {
            // 已经拿到数据了直接返回
            if (mutableUiState.value is UiState.Success) return@launch
            // 更新为加载中
            mutableUiState.emit(UiState.Loading)
            // 获取页面数据
            val result = netRepository.fetchGalleryClasses()
            // 更新为成功
            if (result.isSuccess && result.data?.isNotEmpty() == true) {
                // An empty list is treated as a failure and shows Error rather than an empty
                // Success.
                mutableUiState.emit(UiState.Success(result.data!!))
            } else {
                // 更新为失败
                mutableUiState.emit(UiState.Error)
            }
        }
    }

    /**
     * @brief 保存图片到本地缓存并发送结果
     */
    fun saveTemplateImages(templateBean: VideoTemplateBean) {
        viewModelScope.launch {
            try {

                val firstBitmap = firstImage.renderBitmap()

                val secondBitmap = secondImage.renderBitmap()
                // If either holder renders null, nothing is saved and a single Error is emitted.
                if (firstBitmap != null &&  secondBitmap != null) {
                    LogUtils.tag("LitVideoLog").log("saveBitmapToCachesaveBitmapToCache ${templateBean.type}")
                    // Types 5 and 21 save the two images as separate files and report two URIs;
                    // every other type joins them into one image and reports one URI.
                    if(templateBean.type == 5 || templateBean.type == 21) {
                        val file = ossImageUploadUseCase.saveBitmapToCache(firstBitmap)
                            ?: run { events.emit(SaveResult.Error); return@launch }
                        val uri = Uri.fromFile(file).toString()

                        // This runs only after the first save succeeded; if it fails, Error is
                        // emitted but the first file stays in the cache.
                        val file2 = ossImageUploadUseCase.saveBitmapToCache(secondBitmap)
                            ?: run { events.emit(SaveResult.Error); return@launch }
                        val uri2 = Uri.fromFile(file2).toString()

                        LogUtils.tag("LitVideoLog").log("saveBitmapToCachesaveBitmapToCache ${uri} "+" " + " ${uri2}")

                        events.emit(SaveResult.Success(savedUri = uri ,savedUri2= uri2))

                    }else {
                            val bitmap = BitmapUtils.joinBitmapsHorizontally(firstBitmap, secondBitmap)

                            val file = ossImageUploadUseCase.saveBitmapToCache(bitmap)
                                ?: run { events.emit(SaveResult.Error); return@launch }
                            val uri = Uri.fromFile(file).toString()
                            // 将结果通过 SharedFlow 发射出去
                            events.emit(SaveResult.Success(savedUri = uri))
                        }


                } else {
                    events.emit(SaveResult.Error)
                }
            } catch (e: Throwable) {
                // Exceptions from rendering, joining or saving are all reported the same way as a
                // null save, as an Error event.
                events.emit(SaveResult.Error)
            }
        }
    }


}
