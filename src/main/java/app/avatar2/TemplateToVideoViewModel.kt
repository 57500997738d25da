package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.core.net.toUri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.analytics.AnalyticsTracker
import app.billing.product.UserVipInfo
import app.billing.product.UserVipRepository
import app.billing.product.VideoUploader
import app.image2.create
import app.ui.components.BitmapUtils
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.func.nav.CustomNavType
import com.fennovia.func.nav.TemplateToVideoRoute
import kotlin.reflect.typeOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TemplateToVideoViewModel @Inject constructor(
    private val user: UserVipRepository,
    private val ossImageUploadUseCase: VideoUploader,
    private val application: Application,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Runs once per ViewModel instance, so the page event is not repeated on recomposition or
     * configuration change.
     */
    init{
       AnalyticsTracker.track("QuickCreation", "QuickCreate_Page")
    }

    /**
     * The route carries template beans, which need these custom nav types to decode from the saved
     * state.
     */
    val route = savedStateHandle.toRoute<TemplateToVideoRoute>(
        mapOf(
            typeOf<VideoTemplateBean?>() to CustomNavType.videoTemplateBeanType(),
            typeOf<List<VideoTemplateBean?>?>() to CustomNavType.videoTemplateBeanListType()
        )
    )

    /**
     * Eagerly starts collecting at creation, so VIP info is current before the UI reads it;
     * UserVipInfo() shows until the first emission.
     */
    val userState = user.vipInfoFlow.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        UserVipInfo()
    )

    /** Loading 状态管理 */
    private val _isLoading = mutableStateOf(false)
    val isLoading: Boolean get() = _isLoading.value

    /** 事件流（一次性事件） */
    private val _events = MutableSharedFlow<SaveOutcome>()
    /**
     * There is no replay, so an event emitted while nothing collects is not delivered later.
     */
    val eventFlow: SharedFlow<SaveOutcome> = _events.asSharedFlow()

    private var refreshJob: Job? = null

    /** 提交模板 => 加载并合成图片 -> 保存为文件 -> 通过事件通知UI */
    fun submitTemplate(bean: VideoTemplateBean, firstFramePath: String?, lastFramePath: String?) {
        viewModelScope.launch {
            runCatching {
                when {
                    // Missing paths fail before loading is set, so there is no spinner to reset.
                    firstFramePath.isNullOrBlank() -> return@launch _events.emit(SaveOutcome.ErrorState)
                    lastFramePath.isNullOrBlank() -> return@launch _events.emit(SaveOutcome.ErrorState)
                    else -> {
                        // 同时加载两张图片
                        setLoading(true)
                        // Both frames load in parallel; if either load throws, awaitAll fails and
                        // onFailure reports the error.
                        val (firstImage, lastImage) = awaitAll(
                            async {
                                app.image2.ImageLoaders.loadBitmapFromUrl(application, application.create(), imageUrl = firstFramePath)
                            },
                            async {
                                app.image2.ImageLoaders.loadBitmapFromUrl(application, application.create(), imageUrl = lastFramePath)
                            }
                        )

                        when {
                            // Early returns leave the coroutine, so onSuccess never runs for these
                            // branches.
                            firstImage == null || lastImage == null -> {
                                setLoading(false)
                                _events.emit(SaveOutcome.ErrorState)
                                return@launch
                            }
                            else -> {
                                val mergedBitmap = BitmapUtils.joinBitmapsScaled(firstImage, lastImage)
                                // This value, from the upload cache, becomes the runCatching
                                // result passed to onSuccess.
                                ossImageUploadUseCase.saveBitmapToCache(mergedBitmap)?.toUri()
                            }
                        }
                    }
                }
            }.onSuccess { uri ->
                setLoading(false)
                _events.emit(SaveOutcome.SuccessState(bean, uri.toString()))
            }.onFailure {
                setLoading(false)
                _events.emit(SaveOutcome.ErrorState)
            }
        }
    }

    /** 设置 Loading 状态 */
    fun setLoading(value: Boolean) {
        _isLoading.value = value
    }

    /** 刷新用户信息 */
    fun refreshUser() {
        // Cancelling first keeps only the latest refresh running.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            user.refresh()
        }
    }
}
