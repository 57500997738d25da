/*
 * Backs the template-to-video screen. The ViewModel decodes its navigation route, mirrors the
 * user's VIP info and joins a first and last frame into one cached image, then reports the result
 * as a one-shot SaveOutcome event. TemplateToVideoScreen pages through the route's templates and
 * checks points before it opens the picker. It hands picked photos or saved results to navigation
 * callbacks. Events are kept only while the screen collects eventFlow, because the shared flow has
 * no replay.
 */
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
import app.image2.ImageLoaders
import app.ui.components.BitmapUtils
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.func.nav.CustomNavType
import com.fennovia.func.nav.TemplateToVideoRoute
import kotlin.reflect.typeOf
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.res.ids.StringIds
import app.ui.components.LoadingDialog
import app.ui.components.primaryGradientButton
import app.ui.components.rememberMultiImageSelectLauncher
import app.ui.components.showToast
import app.ui.components.topBar
import coil.compose.AsyncImage
import kotlinx.coroutines.flow.collectLatest
import ui.theme.LocalAppColors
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
     * Runs once for each ViewModel instance, so the page event is tracked on creation and not on
     * recomposition.
     */
    init{
       AnalyticsTracker.track("QuickCreation", "QuickCreate_Page")
    }

    /**
     * The route carries VideoTemplateBean values, so toRoute needs custom nav types for both the
     * single bean and the bean list to read those arguments.
     */
    val route = savedStateHandle.toRoute<TemplateToVideoRoute>(
        mapOf(
            typeOf<VideoTemplateBean>() to CustomNavType.videoTemplateBeanType,
            typeOf<List<VideoTemplateBean>>() to CustomNavType.videoTemplateBeanListType
        )
    )

    /**
     * Collection starts at once with an empty UserVipInfo, so points read before the first
     * emission come from that default.
     */
    val userState = user.vipInfoFlow.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        UserVipInfo()
    )

    /** Loading 状态管理 */
    private val _isLoading = mutableStateOf(false)
    /**
     * Backed by Compose state, so readers such as the loading dialog recompose when setLoading
     * changes it.
     */
    val isLoading: Boolean get() = _isLoading.value

    /** 事件流（一次性事件） */
    private val _events = MutableSharedFlow<SaveOutcome>()
    /**
     * With no replay or buffer, emit waits for current collectors, and a value emitted while
     * nothing collects is dropped.
     */
    val eventFlow: SharedFlow<SaveOutcome> = _events.asSharedFlow()

    private var refreshJob: Job? = null

    /** 提交模板 => 加载并合成图片 -> 保存为文件 -> 通过事件通知UI */
    fun submitTemplate(bean: VideoTemplateBean, firstFramePath: String?, lastFramePath: String?) {
        viewModelScope.launch {
            runCatching {
                when {
                    // A null or blank path emits Error before loading is shown, and return@launch
                    // leaves the coroutine, so neither onSuccess nor onFailure runs here.
                    firstFramePath.isNullOrBlank() -> return@launch _events.emit(SaveOutcome.Error)
                    lastFramePath.isNullOrBlank() -> return@launch _events.emit(SaveOutcome.Error)
                    else -> {
                        // 同时加载两张图片
                        setLoading(true)
                        // Both frames load at the same time, each with its own image loader, and
                        // awaitAll keeps argument order, so the first result is the first frame.
                        val (firstImage, lastImage) = awaitAll(
                            async {
                                app.image2.ImageLoaders.loadBitmapFromUrl(application, ImageLoaders.createImageLoader(application), url = firstFramePath)
                            },
                            async {
                                app.image2.ImageLoaders.loadBitmapFromUrl(application, ImageLoaders.createImageLoader(application), url = lastFramePath)
                            }
                        )

                        when {
                            // If either frame failed to load, loading is cleared here because the
                            // return skips onSuccess.
                            firstImage == null || lastImage == null -> {
                                setLoading(false)
                                _events.emit(SaveOutcome.Error)
                                return@launch
                            }
                            else -> {
                                val mergedBitmap = BitmapUtils.joinBitmapsScaled(firstImage, lastImage)
                                // The saved path becomes the lambda's result, and a null from
                                // saveBitmapToCache makes uri null, which onSuccess reports as
                                // Error.
                                ossImageUploadUseCase.saveBitmapToCache(mergedBitmap)?.toUri()
                            }
                        }
                    }
                }
            }.onSuccess { uri ->
                setLoading(false)
                // The Uri travels as a string, which the screen passes to onVideoCreate.
                _events.emit(if (uri == null) SaveOutcome.Error else SaveOutcome.Success(bean, uri.toString()))
            }.onFailure {
                // Any exception caught by runCatching is reported with the same Error as a missing
                // frame.
                setLoading(false)
                _events.emit(SaveOutcome.Error)
            }
        }
    }

    /** 设置 Loading 状态 */
    fun setLoading(value: Boolean) {
        _isLoading.value = value
    }

    /** 刷新用户信息 */
    fun refreshUser() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            user.refresh()
        }
    }
}

/**
 * The template the user tapped, in a pager over the list it came from. Creating checks the
 * points first (the template's own cost, 20 when it names none); then one photo goes to the crop
 * screen, or two photos for the two-image template types 5 and 21 go straight to the job.
 */
@Composable
fun TemplateToVideoScreen(
    onBack: () -> Unit,
    onProductList: (String?, String) -> Unit,
    onFeedback: () -> Unit,
    onVideoCreate: (VideoTemplateBean, String, String?) -> Unit,
    onUploadImage: (VideoTemplateBean, String) -> Unit,
    viewModel: TemplateToVideoViewModel = hiltViewModel(),
) {
    val userState = viewModel.userState.collectAsState().value
    // An empty currentList falls back to a one-page pager that holds only the route's template.
    val templates = viewModel.route.currentList.ifEmpty { listOf(viewModel.route.videoTemplate) }
    // indexOfFirst gives -1 when no template has the route's id, and the coercion then opens page
    // 0 instead of an invalid index.
    val pagerState = rememberPagerState(
        initialPage = templates.indexOfFirst { it.id == viewModel.route.videoTemplate.id }.coerceAtLeast(0)
    ) { templates.size }
    // Holds the first photo between two picker results for two-image templates, and null means the
    // next pick is the first.
    val firstImage = remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    val picker = rememberMultiImageSelectLauncher { uri ->
        val template = templates[pagerState.currentPage]
        // A null result returns without changing any state.
        val picked = uri?.toString() ?: return@rememberMultiImageSelectLauncher
        // The template comes from the page shown when the result arrives. For example, on a type
        // 21 template the first pick is stored and the second calls onVideoCreate(template, first,
        // second), which then clears the stored photo. On any other type every pick goes straight
        // to onUploadImage.
        when {
            template.type != 5 && template.type != 21 -> onUploadImage(template, picked)
            firstImage.value == null -> firstImage.value = picked
            else -> {
                onVideoCreate(template, firstImage.value!!, picked)
                firstImage.value = null
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background)
            .systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        topBar(templates[pagerState.currentPage].title, onBack = onBack)
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
            AsyncImage(
                model = templates[page].imgUrl,
                contentDescription = templates[page].title,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().padding(16.dp)
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onFeedback) { Text(stringResource(StringIds.feedback)) }
        }
        primaryGradientButton(
            stringResource(StringIds.generate),
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .fillMaxWidth()
                .height(54.dp),
            enabled = true
        ) {
            val template = templates[pagerState.currentPage]
            // A missing pointsNum counts as 20. With 15 points and pointsNum null, 15 < 20 opens
            // the product list with largeVideoUrl and the source "TemplateToVideo". With 30 points
            // and pointsNum 25, the picker opens.
            if (userState.points < (template.pointsNum ?: 20)) {
                onProductList(template.largeVideoUrl, "TemplateToVideo")
            } else {
                // The chosen photos come back through the picker callback above, not here.
                picker(listOf())
            }
        }
    }
    LoadingDialog(viewModel.isLoading)

    // Keyed on Unit, this runs once while the screen stays composed: it refreshes the user, then
    // collects outcomes for as long as the screen is shown.
    LaunchedEffect(Unit) {
        viewModel.refreshUser()
        // collectLatest cancels the handling of an earlier outcome when a newer one arrives, and a
        // Success is passed on with no last frame.
        viewModel.eventFlow.collectLatest { outcome ->
            when (outcome) {
                is SaveOutcome.Success -> onVideoCreate(outcome.templateBean, outcome.savedUri, null)
                SaveOutcome.Error -> showToast(StringIds.cropFailed)
            }
        }
    }
}
