/*
 * Holds the state behind the image and video history screens: it pages history from
 * MediaRepository, hides deleted items, polls items that are still generating and reports delete
 * results. Each paged flow is cached and then combined with a set of hidden ids, so deleting only
 * re-filters loaded pages without fetching them again. A poll is a coroutine kept in jobs under
 * the item's createId and writes the result into the item's own state holders. Delete results go
 * out through actionEvents, and vipState records a change in the VIP state seen after the first
 * value.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.paging.filter
import app.billing.product.UserVipRepository
import app.billing.product.UserVipState
import app.image2.createFetchList
import app.network.data.MediaRepository
import logging.LogUtils
import com.fennovia.data.model.ImageHistoryBean
import com.fennovia.data.model.VideoHistoryBean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val userVipStateUseCase: UserVipRepository,
    private val netRepository: MediaRepository,
) : ViewModel() {

    /**
     * Set to true only when a later VIP state differs from the one before it, and nothing here
     * sets it back to false.
     */
    var vipState = mutableStateOf(false)
        private set

    init {
        viewModelScope.launch {
            var preVipState: UserVipState? = null
            // The first value is only recorded; for example, a state A followed by B sets
            // vipState, while A followed by A does not.
            userVipStateUseCase.vipInfoFlow.map { it.state }.collectLatest { state ->
                if (preVipState != null && preVipState != state) {
                    //VIP 状态发生变化
                    vipState.value = true
                }
                preVipState = state
            }
        }
    }

    companion object

    //已经删除的视频id
    private val deletingVideoIds = MutableStateFlow(emptySet<Long>())
    /**
     * Ids are added by successful deletes or by addDeletingImage and never removed here, so an
     * item stays hidden for the life of this ViewModel.
     */
    private val deletingImageIds = MutableStateFlow(emptySet<Long>())

    /**
     * The flow is cached before combine, so a new set of ids filters the cached PagingData again
     * instead of starting a new Pager; its items come from imagePagingData, which fetches video
     * history.
     */
    val videoPagingFlow = Pager(
        config = PagingConfig(
            pageSize = 20
        ),
        pagingSourceFactory = ::imagePagingData
    ).flow.cachedIn(viewModelScope).combine(deletingVideoIds) { pagingData, deletedIds ->
        pagingData.filter {
            !deletedIds.contains(it.createId)
        }
    }

    /**
     * Its items come from videoPagingData, which fetches image history 20 at a time.
     */
    val imagePagingFlow = Pager(
        config = PagingConfig(
            pageSize = 20
        ),
        pagingSourceFactory = ::videoPagingData
    ).flow.cachedIn(viewModelScope).combine(deletingImageIds) { pagingData, deletedIds ->
        pagingData.filter {
            !deletedIds.contains(it.createId)
        }
    }

    /**
     * Without replay or buffer, an event emitted while nothing collects actionEvents is dropped.
     */
    private val actionChannel = MutableSharedFlow<ActionEvent>()
    val actionEvents = actionChannel.asSharedFlow()

    private fun videoPagingData() =
        createFetchList<ImageHistoryBean> {
            netRepository.fetchImageHistory(it, 20)
        }

    private fun imagePagingData() =
        createFetchList<VideoHistoryBean> {
            netRepository.fetchVideoHistory(pageIndex = it, pageSize = 20)
        }

    /**
     * Maps a createId to its polling coroutine, so starting a poll for an id cancels the one
     * already running for it.
     */
    private val jobs = mutableMapOf<Long, Job>()
    fun pollVideoStatus(item: VideoHistoryBean) {
        //已经是停止状态
        if (item.finalStatus != 0) {
            return
        }
        jobs[item.createId]?.cancel()
        jobs[item.createId] = viewModelScope.launch {
            // Polls every 6 seconds until the server reports a status different from finalStatus,
            // which is 0 here because of the check above.
            while (isActive) {
                val response = netRepository.fetchVideoProgress(item.createId)
                val data = response.data
                // A null data or an unchanged status keeps polling; the item's state holders are
                // written only once, when the status changes.
                if (data != null && data.status != item.finalStatus) {
                    item.videoUrlState.value = data.video_url
                    item.statusState.value = data.status
                    item.errorState.value = data.error
                    break
                }
                delay(6 * 1000L)
            }
        }
    }

    fun pollImageStatus(item: ImageHistoryBean) {
        //已经是停止状态
        if (item.finalStatus != 0) {
            return
        }
        jobs[item.createId]?.cancel()
        jobs[item.createId] = viewModelScope.launch {
            while (isActive) {
                val response = netRepository.fetchImageProgress(item.createId)
                // A failed response is only logged, and the loop still reads data and waits for
                // the next round.
                if (!response.isSuccess()) {
                    LogUtils.tag("LitVideoLog").e("response error $response")
                }
                val data = response.data
                if (data != null && data.status != item.finalStatus) {
                    item.imageUrlState.value = data.image_urls?.firstOrNull()
                    item.statusState.value = data.status
                    item.errorState.value = data.error
                    val error = data.error
                    // The error is written to errorState either way; it is only logged when it is
                    // not blank.
                    if (error != null && !error.isBlank()) {
                        LogUtils.tag("LitVideoLog").e("response body error $${data.error}")
                    }
                    break
                }
                delay(6 * 1000L)
            }
        }
    }

    fun deleteImage(item: ImageHistoryBean) {
        // Ignores a second request while this item's delete is in flight.
        if (item.isDeleteAction.value) {
            return
        }
        viewModelScope.launch {
            item.isDeleteAction.value = true
            val response = netRepository.deleteImages(listOf(item.createId))
            // Reset before the result is checked, so the item can be deleted again after a failure
            // as well as after success.
            item.isDeleteAction.value = false
            if (!response.isSuccess()) {
                actionChannel.emit(
                    ActionEvent.DeleteFailed(
                        code = response.code,
                        message = response.msg
                    )
                )
            } else {
                // Adding the id hides the item through the filter on imagePagingFlow, and it does
                // so without a refresh.
                deletingImageIds.update { it + item.createId }
                actionChannel.emit(ActionEvent.DeleteImageSucceeded)
            }

        }
    }

    fun deleteVideo(item: VideoHistoryBean) {
        if (item.isDeleteAction.value) {
            return
        }
        viewModelScope.launch {
            item.isDeleteAction.value = true
            val response = netRepository.deleteVideos(listOf(item.createId))
            item.isDeleteAction.value = false
            if (!response.isSuccess()) {
                actionChannel.emit(
                    ActionEvent.DeleteFailed(
                        code = response.code,
                        message = response.msg
                    )
                )
            } else {
                deletingVideoIds.update { it + item.createId }
                actionChannel.emit(ActionEvent.DeleteVideoSucceeded)
            }
        }
    }

    /**
     * Hides a video by its id without calling the server.
     */
    fun addDeletingVideo(taskId: Long) {
        deletingVideoIds.update { it + taskId }
    }

    fun addDeletingImage(taskId: Long) {
        deletingImageIds.update { it + taskId }
    }

    /**
     * Only cancels the job; the entry stays in jobs until a new poll for the same id replaces it.
     */
    fun cancelImagePolling(item: ImageHistoryBean) {
        jobs[item.createId]?.cancel()
    }

    fun cancelVideoPolling(item: VideoHistoryBean) {
        jobs[item.createId]?.cancel()
    }
}
