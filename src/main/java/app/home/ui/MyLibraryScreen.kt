/*
 * Shows a library of the user's generated videos and images, with VIP status, purchase entry
 * points and a per-item action menu. MyLibraryRoute collects paging data, VIP info and offer state
 * from two view models and passes them with navigation callbacks to MyLibraryScreen.
 * MyLibraryScreen lays out a top bar, a pull-to-refresh area holding a VIP card and a two-page
 * pager of lists, and an offer banner. Choosing an item's menu stores it in a state that opens
 * MenuBottomDialog, and any event from viewModel.actionEvents clears that state. Lists reload on
 * pull, on navigation results and when vipState turns true, and dispatchVideoHistoryAction reopens
 * a creation flow for a video item.
 */
package app.home.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.fennovia.data.model.ImageHistoryBean
import com.fennovia.data.model.VideoHistoryBean
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.repository.AIJobType
import app.analytics.AnalyticsTracker as Analytics
import app.home.components.MainFirstOfferBanner as FirstOfferBanner
import app.home.components.BannerPurchaseViewModel as FirstOfferViewModel
import app.home.components.LibraryPagerContent as libraryPagerContent
import app.home.res.HomeDrawableIds
import app.home.res.HomeStringIds
import app.billing.product.UserVipInfo
import app.res.ids.StringIds
import app.image2.LaunchResultEffect as ObserveNavResult
import app.ui.components.LoadingDialog
import app.ui.components.PrimarySmallCard
import app.ui.components.VerticalNestedScrollView
import app.ui.components.HomeTopBar as homeTopBar
import app.ui.components.ModalBottomButton as modalBottomButton
import app.ui.components.WhiteButton as primaryButton
import ui.theme.LocalAppBrushes
import ui.theme.LocalAppColors
import ui.theme.bodyTextStyle
import ui.theme.titleTextStyle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds all view-model access for the library, so MyLibraryScreen receives plain values and
 * callbacks. The six creation callbacks are not passed down; they are bound here into a single
 * onVideoRemake lambda through dispatchVideoHistoryAction.
 */
@Composable
fun MyLibraryRoute(
    userVipState: State<UserVipInfo>,
    modifier: Modifier = Modifier,
    viewModel: HistoryViewModel = hiltViewModel(),
    firstOfferViewModel: FirstOfferViewModel = hiltViewModel(),
    onProduct: (String) -> Unit,
    onPersonalInformation: () -> Unit,
    onFeedback: () -> Unit,
    onClickVideoItem: (VideoHistoryBean) -> Unit,
    onClickImageItem: (ImageHistoryBean) -> Unit,
    onTextToVideo: (String, String?, String?) -> Unit,
    onImageToVideo: (String?, String?, String?) -> Unit,
    onVideoExtend: (String?, String?, String?, String?, String?) -> Unit,
    onTemplate: (VideoTemplateBean, String, String?, String?) -> Unit,
    onVideoFaceSwap: (String?, String?, String?, String) -> Unit,
    onAIAvatar: (String?, String?, String?, String?, String?, String?) -> Unit
) {
    // The paging items are collected at this level so that the navigation-result and VIP effects
    // below refresh the same instances the screen displays.
    val videoItems = viewModel.videoPagingFlow.collectAsLazyPagingItems()
    val imageItems = viewModel.imagePagingFlow.collectAsLazyPagingItems()
    // Keyed on the current VipInfo object, so the derived flag is rebuilt when a new object
    // arrives and reads only isSub from it.
    val isVip by remember(userVipState.value) { derivedStateOf { userVipState.value.isSub } }
    // Collected as Compose state so the banner's countdown value recomposes on every emission of
    // sharedProduct.
    val remainingTime by firstOfferViewModel.sharedProduct.collectAsState()

    // The profile action logs an analytics event before navigating, and remake requests are routed
    // by the item's operationType through dispatchVideoHistoryAction.
    MyLibraryScreen(
        isVip = isVip,
        points = userVipState.value.points,
        initialPage = 0,
        videoItems = videoItems,
        imageItems = imageItems,
        viewModel = viewModel,
        modifier = modifier,
        remainingTime = remainingTime,
        onPurchase = firstOfferViewModel::purchase,
        onProduct = onProduct,
        onPersonalInformation = {
            Analytics.logEvent("Library", "Me")
            onPersonalInformation()
        },
        onFeedback = onFeedback,
        onVideoFaceSwap = onVideoFaceSwap,
        onVideoRemake = {
            dispatchVideoHistoryAction(
                it, onTextToVideo, onImageToVideo, onVideoExtend, onTemplate, onVideoFaceSwap, onAIAvatar
            )
        },
        onClickVideoItem = onClickVideoItem,
        onClickImageItem = onClickImageItem
    )
    // Shown while firstOfferViewModel.isLoading says so, above the whole screen.
    LoadingDialog(firstOfferViewModel.isLoading)
    // Values delivered under these two keys are handed to the view model as items being deleted,
    // one key for videos and one for images.
    ObserveNavResult("DELETE_ID", viewModel::addDeletingVideo)
    ObserveNavResult("DELETE_IMG_ID_KEY", viewModel::addDeletingImage)
    // A "REFRESH" result always reloads the video list; the image list is reloaded only when the
    // job type is FaceSwap.
    ObserveNavResult("REFRESH") { type: AIJobType ->
        videoItems.refresh()
        if (type == AIJobType.FaceSwap) {
            imageItems.refresh()
        }
    }
    // Reruns whenever the flag's value changes. When it is true, both lists reload and the flag is
    // reset to false, so the effect reruns once more but takes no action; each switch to true
    // therefore causes a single reload.
    LaunchedEffect(viewModel.vipState.value) {
        if (viewModel.vipState.value) {
            videoItems.refresh()
            imageItems.refresh()
            viewModel.vipState.value = false
        }
    }
}

/**
 * Stateless apart from the pager, the two menu selections and the refresh flag, which are all kept
 * with remember. Page 0 of the pager shows videos and page 1 shows images, matching the mapping in
 * PullToRefresh.
 */
@Composable
fun MyLibraryScreen(
    isVip: Boolean,
    points: Long?,
    initialPage: Int,
    videoItems: LazyPagingItems<VideoHistoryBean>,
    imageItems: LazyPagingItems<ImageHistoryBean>,
    viewModel: HistoryViewModel,
    modifier: Modifier = Modifier,
    remainingTime: Long,
    onPurchase: () -> Unit,
    onProduct: (String) -> Unit,
    onPersonalInformation: () -> Unit,
    onFeedback: () -> Unit,
    onVideoFaceSwap: (String?, String?, String?, String) -> Unit,
    onVideoRemake: (VideoHistoryBean) -> Unit,
    onClickVideoItem: (VideoHistoryBean) -> Unit,
    onClickImageItem: (ImageHistoryBean) -> Unit
) {
    // Has a fixed count of two pages, and initialPage is read only when the state is first
    // created.
    val pagerState = rememberPagerState(initialPage = initialPage) { 2 }
    //展示菜单列表
    val videoMenuItem = remember { mutableStateOf<VideoHistoryBean?>(null) }
    // A non-null value in either state opens its MenuBottomDialog, and setting it back to null
    // closes the sheet.
    val imageMenuItem = remember { mutableStateOf<ImageHistoryBean?>(null) }

    //下拉刷新
    var isRefreshing by remember { mutableStateOf(false) }
    val showFirstOffer by remember { mutableStateOf(true) }

    // Navigation-bar insets are excluded from the content padding, so content extends beneath the
    // navigation bar; the banner adds navigationBarsPadding itself.
    Scaffold(
        modifier = modifier,
        topBar = {
            homeTopBar(
                Modifier
                    .fillMaxWidth()
                    .background(LocalAppColors.current.background)
                    .statusBarsPadding()
                    .padding(bottom = 6.dp),
                isVip,
                points,
                { onProduct("TitleBar") },
                true,
                onPersonalInformation
            ) {
                // Supplies the title slot of the top bar; the action before it sends "TitleBar" as
                // the source to onProduct.
                Text(text = stringResource(StringIds.home_home_my_library))
            }
        },
        containerColor = LocalAppColors.current.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets.exclude(WindowInsets.navigationBars)
    ) { paddingValues ->
        PullToRefresh(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            pagerState = pagerState,
            videoItems = videoItems,
            imageItems = imageItems,
            isRefreshing = isRefreshing,
            onRefreshingChange = { isRefreshing = it }
        ) {
            // The VIP card goes in the first scroll slot and the pager of history lists in the
            // second.
            VerticalNestedScrollView(
                modifier = Modifier.fillMaxSize(),
                firstScrollContent = {
                    VipCard(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                            .fillMaxWidth()
                            .height(70.dp),
                        isVip = isVip,
                        onClick = {
                            Analytics.logEvent("Library", "PurchaseEntry")
                            onProduct("library_upgrade")
                        }
                    )
                },
                secondScrollContent = {
                    libraryPagerContent(
                        pagerState,
                        isVip,
                        onProduct,
                        imageItems,
                        videoItems,
                        onClickVideoItem,
                        onVideoRemake,
                        { videoMenuItem.value = it },
                        viewModel::pollVideoStatus,
                        viewModel::cancelVideoPolling,
                        onClickImageItem,
                        { image: ImageHistoryBean ->
                            onVideoFaceSwap(
                                image.createId.toString(),
                                null,
                                image.userParams?.imgUrl,
                                image.userParams?.styleUrl ?: ""
                            )
                        },
                        { imageMenuItem.value = it },
                        viewModel::pollImageStatus,
                        viewModel::cancelImagePolling
                    )
                }
            )
            // Aligned inside the BoxScope of PullToRefreshBox, so it sits over the scroll content,
            // 60 dp above the bottom edge plus the navigation-bar inset.
            FirstOfferBanner(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 60.dp)
                    .padding(horizontal = 16.dp)
                    .navigationBarsPadding()
                    .fillMaxWidth(),
                isVip,
                showFirstOffer,
                remainingTime,
                onPurchase
            )
        }
    }
    // Report appears only for items whose finalStatus is 1. Delete does not clear the selection,
    // so the sheet stays open until the collector below receives an action event.
    MenuBottomDialog(
        menuItemVisible = videoMenuItem,
        showReport = videoMenuItem.value?.finalStatus == 1,
        isDeleteAction = { it.isDeleteAction.value },
        onReport = { onFeedback() },
        onDelete = viewModel::deleteVideo
    )
    // Same menu for images, with deletion sent to deleteImage.
    MenuBottomDialog(
        menuItemVisible = imageMenuItem,
        showReport = imageMenuItem.value?.finalStatus == 1,
        isDeleteAction = { it.isDeleteAction.value },
        onReport = { onFeedback() },
        onDelete = viewModel::deleteImage
    )
    // Every action event, whatever its content, closes both menus. This is how the sheet closes
    // after a delete.
    LaunchedEffect(viewModel.actionEvents) {
        viewModel.actionEvents.collect {
            videoMenuItem.value = null
            imageMenuItem.value = null
        }
    }
}

/**
 * The MutableState acts as both visibility flag and payload. The sheet shows only while it holds
 * an item, and every path that closes it writes null back to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> MenuBottomDialog(
    menuItemVisible: MutableState<T?>,
    showReport: Boolean = true,
    isDeleteAction: (T) -> Boolean,
    onReport: (T) -> Unit,
    onDelete: (T) -> Unit
) {
    // Emits nothing while no item is selected, which removes the sheet from composition.
    val item = menuItemVisible.value ?: return

    // Back press and taps outside do not close the sheet, so it closes through Cancel, Report,
    // onDismissRequest, or an outside reset of the state.
    ModalBottomSheet(
        onDismissRequest = { menuItemVisible.value = null },
        shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
        containerColor = LocalAppColors.current.sheetBackground,
        dragHandle = null,
        contentWindowInsets = { BottomSheetDefaults.windowInsets.exclude(WindowInsets.statusBars) },
        properties = ModalBottomSheetProperties(
            shouldDismissOnBackPress = false,
            shouldDismissOnClickOutside = false
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, LocalAppColors.current.outline, RoundedCornerShape(10.dp))
            ) {
                // Report forwards the item, then clears the state so the sheet closes right away.
                if (showReport) {
                    modalBottomButton(
                        stringResource(StringIds.other_default_hd_report),
                        Modifier
                            .padding(bottom = 1.dp)
                            .height(54.dp),
                        RectangleShape,
                        onClick = {
                            onReport(item)
                            menuItemVisible.value = null
                        }
                    )
                    HorizontalDivider(thickness = 1.dp, color = LocalAppColors.current.outline)
                }
                // isDeleteAction(item) is forwarded to the button; onDelete receives the item, and
                // the sheet is left open.
                modalBottomButton(
                    stringResource(StringIds.common_delete),
                    Modifier.height(54.dp),
                    RectangleShape,
                    isDeleteAction(item),
                    onClick = { onDelete(item) }
                )
            }
            // Cancel closes the sheet without calling any other callback.
            modalBottomButton(
                stringResource(StringIds.common_cancel),
                Modifier
                    .padding(top = 10.dp)
                    .border(1.dp, LocalAppColors.current.outline, RoundedCornerShape(10.dp))
                    .height(54.dp),
                RoundedCornerShape(10.dp),
                onClick = { menuItemVisible.value = null }
            )
        }
    }
}

/**
 * Wraps content in PullToRefreshBox and keeps the indicator flag in the caller, so refresh
 * completion is detected here from the paging load states.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PullToRefresh(
    modifier: Modifier,
    pagerState: PagerState,
    videoItems: LazyPagingItems<VideoHistoryBean>,
    imageItems: LazyPagingItems<ImageHistoryBean>,
    isRefreshing: Boolean,
    onRefreshingChange: (Boolean) -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    // The indicator is set on before the refresh starts. A page index outside 0 or 1 would turn
    // the indicator on without reloading anything.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = {
            onRefreshingChange(true)
            // Only the list on the visible page is reloaded
            when (pagerState.currentPage) {
                0 -> videoItems.refresh()
                1 -> imageItems.refresh()
            }
        },
        modifier = modifier,
        content = content
    )
    // Keyed on the video refresh state, so it reruns each time that state changes. Once it is no
    // longer Loading, the indicator turns off; for example Loading to NotLoading after a pull on
    // page 0.
    LaunchedEffect(videoItems.loadState.source.refresh) {
        if (videoItems.loadState.source.refresh !is LoadState.Loading) {
            onRefreshingChange(false)
        }
    }
    // Same for the image list. Either effect can clear the shared flag, because each one checks
    // only its own list.
    LaunchedEffect(imageItems.loadState.source.refresh) {
        if (imageItems.loadState.source.refresh !is LoadState.Loading) {
            onRefreshingChange(false)
        }
    }
}

/**
 * The card shows a VIP title, an "unlocked" line and a VIP button label when isVip is true.
 * Otherwise it shows the non-VIP title, the rotating AnimText and a different button label, and
 * both states use the same onClick.
 */
@Composable
fun VipCard(
    modifier: Modifier,
    isVip: Boolean,
    onClick: () -> Unit
) {
    PrimarySmallCard(modifier) {
        Column(
            modifier = Modifier
                .padding(start = 16.dp)
                .wrapContentHeight()
                .align(Alignment.CenterStart),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(HomeDrawableIds.ic_vip_card),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(Color.Green)
                )
                // Font weight 510 is a numeric weight between medium and semibold.
                Text(
                    text = stringResource(if (isVip) StringIds.vip_card_title_vip else StringIds.vip_card_title),
                    style = titleTextStyle.copy(color = Color.Green, fontWeight = FontWeight(510))
                )
            }
            Box(
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth(0.8f),
                contentAlignment = Alignment.CenterStart
            ) {
                if (isVip) {
                    Text(
                        text = stringResource(HomeStringIds.common_unlocked),
                        color = Color.Green.copy(alpha = 0.8f),
                        style = bodyTextStyle
                    )
                } else {
                    // matchParentSize limits the pager to the 20 dp box, so each rotating line
                    // takes up exactly that height.
                    AnimText(Modifier.matchParentSize())
                }
            }
        }
        // Aligned to the card's end while the text column is aligned to its start, so both share
        // the card's box.
        primaryButton(
            stringResource(if (isVip) HomeStringIds.vip_button_vip else HomeStringIds.common_here),
            modifier = Modifier
                .padding(end = 16.dp)
                .align(Alignment.CenterEnd)
                .height(28.dp)
                .wrapContentWidth(),
            shape = RoundedCornerShape(28.dp),
            contentPadding = PaddingValues(horizontal = 9.dp),
            style = bodyTextStyle.copy(brush = LocalAppBrushes.current.primaryGradient, fontWeight = FontWeight(590)),
            onClick = onClick
        )
    }
}

/**
 * Rotates through four text lines on a vertical pager that only the timer below moves.
 */
@Composable
fun AnimText(
    modifier: Modifier
) {
    val context = LocalContext.current
    //动态轮播文本
    val animTextList = remember {
        // Strings are read from the context once and kept with remember, so this list has four
        // entries and sets the pager's page count.
        listOf(
            context.getString(StringIds.anim_text_1),
            context.getString(StringIds.anim_text_2),
            context.getString(StringIds.anim_text_3),
            context.getString(StringIds.anim_text_4)
        )
    }
    val pagerState = rememberPagerState(initialPage = 0) { animTextList.size }
    val scope = rememberCoroutineScope()
    // User scrolling is turned off, so the page changes only through animateScrollToPage in the
    // loop below.
    VerticalPager(
        state = pagerState,
        modifier = modifier,
        userScrollEnabled = false
    ) { page ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
            Text(
                text = animTextList[page],
                color = Color.Green.copy(alpha = 0.8f),
                letterSpacing = 0.sp,
                style = bodyTextStyle
            )
        }
    }
    // The loop runs in the composition's coroutine scope and is cancelled on dispose, so it stops
    // when AnimText leaves composition.
    DisposableEffect(Unit) {
        val job = scope.launch {
            while (true) {
                delay(3000)
                // Wraps with modulo, so from page 3 of 4 the next index is (3 + 1) % 4 = 0 and the
                // pager animates back to the first text.
                val nextIndex = (pagerState.currentPage + 1) % animTextList.size
                pagerState.animateScrollToPage(nextIndex)
            }
        }
        onDispose { job.cancel() }
    }
}

/**
 * Opens the creation flow that matches the operation type of a video history item,
 * prefilled with the parameters it was created with.
 */
fun dispatchVideoHistoryAction(
    item: VideoHistoryBean,
    onTextToVideo: (String, String?, String?) -> Unit,
    onImageToVideo: (String?, String?, String?) -> Unit,
    onVideoExtend: (String?, String?, String?, String?, String?) -> Unit,
    onTemplate: (VideoTemplateBean, String, String?, String?) -> Unit,
    onVideoFaceSwap: (String?, String?, String?, String) -> Unit,
    onAIAvatar: (String?, String?, String?, String?, String?, String?) -> Unit
) {
    // Items without userParams are ignored, and so are operationType values that match no branch
    // below.
    val params = item.userParams ?: return
    when (item.operationType) {
        // These codes all reopen the template flow. Type 5 is chosen when styleUrl is not blank
        // and type 1 otherwise; for example, styleUrl "" gives type 1.
        1, 2, 3, 4, 5, 6, 7, 15, 16, 17 -> {
            onTemplate(
                VideoTemplateBean(
                    id = params.videoId!!,
                    type = if (!params.styleUrl.isNullOrBlank()) 5 else 1,
                    styleUrl = params.styleUrl ?: "",
                    title = "",
                    titleEn = "",
                    videoUrl = "",
                    imgUrl = "",
                    ratio = "3:4",
                ), params.imgUrl!!, null, null
            )
        }
        // A missing prompt is sent as an empty string, while ratio and style are sent as they are,
        // possibly null.
        8 ->   onTextToVideo(params.prompt ?: "", params.ratio, params.style)
        9 ->   onImageToVideo(params.imgUrl!!, params.prompt, params.duration)
        18 ->  onVideoExtend(params.createId, params.uploadVideoUrl, params.prompt, params.quality, params.duration)
        21 -> {
            // The comma-separated list supplies up to three images: "a,b" gives "a", "b" and null,
            // and a null list gives "", null and null.
            val urls = params.imgUrlList?.split(",")
            onTemplate(
                VideoTemplateBean(
                    id = params.videoId!!,
                    type = 21,
                    styleUrl = params.styleUrl ?: "",
                    title = "",
                    titleEn = "",
                    videoUrl = "",
                    imgUrl = "",
                    ratio = "3:4",
                ),
                urls?.getOrNull(0) ?: "", urls?.getOrNull(1), urls?.getOrNull(2)
            )
        }
        // Null createId, videoUrl and imgUrl are replaced with empty strings, and the third
        // argument is always null.
        24 ->  onVideoFaceSwap(
            params.createId ?: "", params.videoUrl ?: "", null, params.imgUrl ?: ""
        )
        // Only createId and imgUrl default to empty strings; prompt and the sound fields pass
        // through as nullable values.
        33 ->  onAIAvatar(
            params.createId ?: "", params.imgUrl ?: "", params.prompt,
            params.soundPrompt, params.soundTTSid, params.soundUrl
        )
        else -> {}
    }
}
