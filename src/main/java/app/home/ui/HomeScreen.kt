/*
 * Builds the home screen in Compose. A route collects home, banner, VIP and offer state from two
 * view models and passes plain values and callbacks down to stateless composables. The layout is a
 * Scaffold whose top bar shows points, over a collapsing header (banner carousel plus tool tiles)
 * that fades with an alpha from the header layout. Below it sits a body that shows loading, error,
 * or a tab-linked pager of staggered video grids. Tab clicks and pager swipes share one
 * PagerState, so the highlighted tab follows the current page. Most clicks send an analytics event
 * first and then call the callback they were given.
 */
package app.home.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.fennovia.data.model.BannerBean
import com.fennovia.data.model.HomeItem
import com.fennovia.data.model.VideoTemplateBean
import app.analytics.AnalyticsTracker as Analytics
import app.home.components.BannerPurchaseViewModel
import app.home.components.CarouselView
import app.home.components.MainFirstOfferBanner as FirstOfferBanner
import app.home.components.HomeScrollableTabRow as HomeCategoryTabs
import app.home.components.VideoExtensionTipDialog
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.CollapsingHeaderLayout
import app.ui.components.HomeTopBar
import app.ui.components.LoadingDialog
import app.ui.components.WebpImage
import app.ui.components.defaultErrorPage
import app.billing.product.UserVipInfo
import kotlinx.coroutines.launch
import ui.theme.LocalAppColors

/**
 * Wraps an animated pager scroll as a suspend block that a caller can hand straight to launch. The
 * block suspends until the animation ends or its coroutine is cancelled.
 */
@OptIn(ExperimentalFoundationApi::class)
internal fun pageScrollJob(
    pagerState: PagerState,
    page: Int
): suspend CoroutineScope.() -> Unit = {
    pagerState.animateScrollToPage(page)
}

// Runs the action when the flag is set, otherwise shows the confirmation.
internal fun confirmThenRunJob(
    viewModel: HomeViewModel2,
    action: () -> Unit,
    confirmShownState: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    if (viewModel.awaitConfigFlag()) {
        // Flag set: the action runs in the same coroutine, right after the suspending check
        // returns.
        action.invoke()
    } else {
        // Setting the shared state is the only effect here; whatever reads that state decides what
        // to show.
        confirmShownState.value = true
    }
}


/**
 * Picks the body for the current load state. Loading and Error take the full width and 30% of the
 * height for a centered spinner or error page, Success shows the content, and Empty or Idle draw
 * nothing. Only Success applies the Scaffold's bottom padding, so the grid ends above the bottom
 * inset.
 */
@Composable
fun renderHomeState(
	state: BitmapStateHolder,
	paddingValues: PaddingValues,
	onClickVideoItem: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit,
	onRetry: () -> Unit
) {
	Box(Modifier.fillMaxSize()) {
		when (state) {
			is BitmapStateHolder.Loading -> Box(Modifier.fillMaxWidth().fillMaxHeight(0.3f)) {
				CircularProgressIndicator(
					modifier = Modifier.size(26.dp).align(Alignment.Center),
					color = Color.Black,
					strokeWidth = 4.dp
				)
			}
			is BitmapStateHolder.Success -> renderHomeContent(
				state.items,
				Modifier.matchParentSize().padding(bottom = paddingValues.calculateBottomPadding()),
				onClickVideoItem
			)
			is BitmapStateHolder.Error -> Box(Modifier.fillMaxWidth().fillMaxHeight(0.3f)) {
				// The route passes the view model's refresh as onRetry, so retrying reloads the
				// whole home state.
				defaultErrorPage(onRetry = onRetry)
			}
			BitmapStateHolder.Empty, BitmapStateHolder.Idle -> {}
		}
	}
}

/**
 * Links the category tabs and the pager through one PagerState. The tab row highlights
 * pagerState.currentPage, and a tab click animates the pager to that index, so list entries map
 * one-to-one to pages.
 */
@Composable
fun renderHomeContent(
	list: List<HomeItem>,
	modifier: Modifier,
	onClick: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit
) {
	val pagerState = rememberPagerState { list.size }
	val scope = rememberCoroutineScope()
	// Grid cell width: half of the screen minus the paddings and the spacing
	val screenWidth = (LocalConfiguration.current.screenWidthDp - 56) / 2
	Column(modifier) {
		HomeCategoryTabs(
			Modifier.padding(vertical = 16.dp),
			list,
			pagerState.currentPage,
			{ index -> onCategoryClick(list, scope, pagerState, index) }
		)
		HorizontalPager(
			state = pagerState,
			modifier = Modifier
				.fillMaxWidth()
				.weight(1f)
		) { page ->
			renderPagerPage(list, screenWidth, onClick, page)
		}
	}
}

/**
 * Renders one category page as a staggered grid of its videos. itemWidth is the minimum cell width
 * in dp, and Adaptive fits as many columns as the width allows. On a 360dp screen itemWidth is
 * (360 - 56) / 2 = 152, the grid has 328dp after the 16dp side paddings, and (328 + 14) / (152 +
 * 14) rounds down to 2 columns.
 */
@Composable
private fun renderPagerPage(
	list: List<HomeItem>,
	itemWidth: Int,
	onClick: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit,
	page: Int
) {
	val item = list[page]
	// Each page has its own grid state, which its items read for their visibility checks.
	val gridState = rememberLazyStaggeredGridState()
	LazyVerticalStaggeredGrid(
		columns = StaggeredGridCells.Adaptive(itemWidth.dp),
		modifier = Modifier.fillMaxSize(),
		state = gridState,
		contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 70.dp),
		verticalItemSpacing = 14.dp,
		horizontalArrangement = Arrangement.spacedBy(14.dp)
	) {
		items(
			count = item.videoList.size,
			key = { index -> itemKey(item, index) }
		) { index ->
			renderGridItem(item, onClick, gridState, index)
		}
	}
}

/**
 * Joins the category code and the video id into the item key; for example, code "hot" and id 42
 * give "hot42", and an index with no video gives just the code. Compose requires every key to be
 * unique within the grid.
 */
private fun itemKey(item: HomeItem, index: Int): Any {
	return "${item.code}${item.videoList.getOrNull(index)?.id ?: ""}"
}

/**
 * Indexes with no video render nothing. The visibility flag is wrapped in derivedStateOf, so the
 * card recomposes only when that flag flips, not on every scroll frame that changes layoutInfo.
 */
@Composable
private fun renderGridItem(
	item: HomeItem,
	onClick: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit,
	gridState: LazyStaggeredGridState,
	index: Int
) {
	val bean = item.videoList.getOrNull(index)
	if (bean != null) {
		val visible by remember { derivedStateOf { isItemVisible(gridState, index) } }
		// Each cell's height follows the video's own aspect ratio, which is what makes the grid
		// staggered.
		renderVideoItem(
			bean = bean,
			visible = visible,
			modifier = Modifier
				.fillMaxWidth()
				.aspectRatio(bean.ratioFloat),
			onClick = { onTemplateClick(bean, item, onClick, it) }
		)
	}
}

/**
 * Logs the click with the template title and the category name, then forwards the tapped bean
 * together with the whole category list.
 */
private fun onTemplateClick(
	bean: VideoTemplateBean,
	item: HomeItem,
	onClick: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit,
	it: VideoTemplateBean
) {
	Analytics.track(
		"Home",
		"label" to "ClickTemplate",
		"action" to bean.titleEn,
		"category" to item.nameEn
	)
	onClick(bean, item.videoList)
}

/**
 * Draws one clickable video card: the image fills the card, a gradient covers the bottom 30%, and
 * the title sits on it in at most two ellipsized lines. The clip comes before clickable, so the
 * press ripple stays inside the 20dp rounded corners.
 */
@Composable
fun renderVideoItem(
	bean: VideoTemplateBean,
	visible: Boolean,
	modifier: Modifier = Modifier,
	onClick: (VideoTemplateBean) -> Unit
) {
	Box(
		modifier.clip(RoundedCornerShape(20.dp)).clickable { onClick(bean) }
	) {
		// needWebP follows the grid visibility flag, so cells not currently laid out pass false to
		// the image.
		WebpImage(
			modifier = Modifier.fillMaxSize(),
			needWebP = visible,
			bean = bean
		)
		Box(
			Modifier
				.align(Alignment.BottomCenter)
				.fillMaxWidth()
				.fillMaxHeight(0.3f)
				.background(Brush.verticalGradient(listOf(Color(0x0002001D), Color(0xCC000000))))
		)
		Text(
			text = bean.title,
			modifier = Modifier
				.align(Alignment.BottomStart)
				.padding(horizontal = 10.dp, vertical = 10.dp),
			color = LocalAppColors.current.textPrimary,
			fontSize = 14.sp,
			fontWeight = FontWeight(400),
			lineHeight = 16.sp,
			overflow = TextOverflow.Ellipsis,
			maxLines = 2
		)
	}
}

// True while the grid item at the given index is laid out on screen
private fun isItemVisible(gridState: LazyStaggeredGridState, index: Int): Boolean {
	return gridState.layoutInfo.visibleItemsInfo.any { it.index == index }
}

/**
 * Stateless apart from showFirstOffer, which the collapsing header sets through its callback and
 * the offer banner reads. The Scaffold's content insets drop the status bars, so the body can run
 * under them while the top bar pads itself.
 */
@Composable
fun renderHomeScreen(
	points: Long?,
	isVip: Boolean,
	bannerList: List<BannerBean>,
	modifier: Modifier = Modifier,
	uiState: BitmapStateHolder,
	countdown: Long,
	onPurchase: () -> Unit,
	onProduct: (String?, String) -> Unit,
	onImageToVideo: () -> Unit,
	onTextToVideo: () -> Unit,
	onFaceSwap: () -> Unit,
	onAIEffect: () -> Unit,
	onLipSync: () -> Unit,
	onExtendVideo: () -> Unit,
	onActionView: (String) -> Unit,
	onRefresh: () -> Unit,
	onClickVideoItem: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit
) {
	var showFirstOffer by remember { mutableStateOf(true) }
	Scaffold(
		modifier = modifier,
		topBar = { renderPointBar(isVip, points, onProduct) },
		containerColor = Color.Transparent,
		contentWindowInsets = ScaffoldDefaults.contentWindowInsets.exclude(WindowInsets.statusBars)
	) { paddingValues ->
		Box(Modifier.fillMaxSize()) {
			// The header lambda receives the collapse alpha; the trailing lambda is the scrolling
			// body below it.
			CollapsingHeaderLayout(
				paddingValues.calculateBottomPadding(),
				Modifier.fillMaxWidth(),
				{ showFirstOffer = it },
				{ alpha ->
					renderHomeTopSection(
						alpha,
						bannerList,
						onActionView,
						onImageToVideo,
						onTextToVideo,
						onExtendVideo,
						onClickVideoItem,
						onFaceSwap,
						onAIEffect,
						onLipSync
					)
				}
			) {
				renderHomeState(uiState, paddingValues, onClickVideoItem, onRefresh)
			}
			// Declared after the collapsing layout, so the Box draws the banner on top of it, 60dp
			// above the navigation bar inset.
			FirstOfferBanner(
				Modifier
					.align(Alignment.BottomCenter)
					.padding(bottom = 60.dp)
					.padding(horizontal = 16.dp)
					.navigationBarsPadding()
					.fillMaxWidth(),
				isVip,
				showFirstOffer,
				countdown,
				onPurchase
			)
		}
	}
}

/**
 * Header of the collapsing layout. The carousel is 290dp tall with 60dp of padding under it,
 * making the box 350dp. The 130dp tool row sits 4dp above the bottom, from 216dp to 346dp, so it
 * covers the carousel's lowest 74dp. The alpha is applied as one layer, so both fade together.
 */
@Composable
private fun renderHomeTopSection(
	alpha: Float,
	bannerList: List<BannerBean>,
	onActionView: (String) -> Unit,
	onImageToVideo: () -> Unit,
	onTextToVideo: () -> Unit,
	onExtendVideo: () -> Unit,
	onClickVideoItem: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit,
	onFaceSwap: () -> Unit,
	onAIEffect: () -> Unit,
	onLipSync: () -> Unit
) {
	Box(Modifier.graphicsLayer { applyAlpha(alpha, this) }) {
		CarouselView(
			modifier = Modifier
				.padding(bottom = 60.dp)
				.fillMaxWidth()
				.height(290.dp),
			onWebUrl = { onExternalWebLinkClick(onActionView, it) },
			onImageToVideo = { onBannerImageToVideoClick(onImageToVideo) },
			onTextToVideo = { onBannerTextToVideoClick(onTextToVideo) },
			onVideoxtend = { onBannerExtendVideoClick(onExtendVideo) },
			onSwapFace = {},
			onTemplateVideo = { banner ->
				Analytics.track("Home", "Banner", "VideoEffects", banner.title)
				val videoTemplateBean = banner.videoTemplateBean
				if (videoTemplateBean != null) {
					// Only banners that carry a template open it, passed as a one-element list.
					onClickVideoItem(videoTemplateBean, listOf(videoTemplateBean))
				}
			},
			list = bannerList
		)
		renderTool(
			Modifier
				.align(Alignment.BottomCenter)
				.padding(start = 16.dp, end = 16.dp, bottom = 4.dp)
				.height(130.dp)
				.fillMaxWidth(),
			{ onImageToVideoClick(onImageToVideo) },
			{ onFaceSwapClick(onFaceSwap) },
			{ onTextToVideoClick(onTextToVideo) },
			{ onAiEffectsClick(onAIEffect) },
			{ onAiAvatarClick(onLipSync) },
			{ onExtendVideoClick(onExtendVideo) }
		)
	}
}

/**
 * The gradient spacer and the top bar both go into the Scaffold's top bar slot and are stacked at
 * its top edge, so the gradient shades the area behind the bar. A points click is logged and then
 * forwarded with null and "Home".
 */
@Composable
private fun renderPointBar(isVip: Boolean, points: Long?, onClick: (String?, String) -> Unit) {
	Spacer(
		Modifier
			.background(Brush.verticalGradient(listOf(Color(0xFF02001D), Color.Transparent)))
			.fillMaxWidth()
			.height(40.dp)
			.statusBarsPadding()
	)
	HomeTopBar(
		modifier = Modifier.fillMaxWidth().statusBarsPadding(),
		isVip = isVip,
		points = points,
		onProduct = { onPointsClick(onClick) }
	) {
	}
}

/**
 * Lays out the tool tiles with weights. Image-to-video takes 0.4 of the width on the left, and the
 * remaining 0.6 holds two rows of two tiles with opposite 0.4/0.6 splits. On a 328dp row, 320dp
 * remain after the 8dp gap, giving 128dp and 192dp.
 */
@Composable
fun renderTool(
	modifier: Modifier,
	onImageToVideo: () -> Unit,
	onFaceSwap: () -> Unit,
	onTextToVideo: () -> Unit,
	onAiEffects: () -> Unit,
	onAiAvatar: () -> Unit,
	onExtendVideo: () -> Unit
) {
	val screenWidth = LocalConfiguration.current.screenWidthDp
	Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
		renderToolItem(0.4f, title = StringIds.imageToVideo, icon = DrawableIds.icImageToVideo, onClick = onImageToVideo)
		Column(
			Modifier.weight(0.6f).fillMaxHeight(),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
				renderToolItem(0.4f, title = StringIds.aiEffects, icon = DrawableIds.icAiEffects, onClick = onAiEffects)
				// Only the AI avatar tile shows the badge.
				renderToolItem(0.6f, true, StringIds.aiAvatar, DrawableIds.icAiAvatar, onAiAvatar)
			}
			Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
				renderToolItem(0.6f, title = StringIds.textToVideo, icon = DrawableIds.icTextToVideo, onClick = onTextToVideo)
				renderToolItem(0.4f, title = StringIds.extendVideo, icon = DrawableIds.icExtendVideo, onClick = onExtendVideo)
			}
		}
	}
}

/**
 * Each of these handlers logs a fixed event name for its tool and then runs the callback, so
 * analytics fires before any navigation.
 */
private fun onFaceSwapClick(onClick: () -> Unit) {
	Analytics.logEvent("Home", "Face_Swap")
	onClick()
}

private fun onTextToVideoClick(onClick: () -> Unit) {
	Analytics.logEvent("Home", "TextToVideo")
	onClick()
}

private fun onAiEffectsClick(onClick: () -> Unit) {
	Analytics.logEvent("Home", "AIEffects")
	onClick()
}

private fun onAiAvatarClick(onClick: () -> Unit) {
	Analytics.logEvent("Home", "AI_Avatar")
	onClick()
}

private fun onExtendVideoClick(onClick: () -> Unit) {
	Analytics.logEvent("Home", "ExtendVideo")
	onClick()
}

private fun onImageToVideoClick(onClick: () -> Unit) {
	Analytics.logEvent("Home", "ImageToVideo")
	onClick()
}

private fun onPointsClick(onClick: (String?, String) -> Unit) {
	Analytics.logEvent("Home", "Point")
	onClick(null, "Home")
}

/**
 * Renders one weighted tile. The badge is a sibling of the clipped box rather than its child, so
 * its offset of 8dp right and 8dp up lets it stick out past the rounded corner without being cut.
 */
@Composable
fun RowScope.renderToolItem(
	weight: Float,
	showBadge: Boolean = false,
	title: Int,
	icon: Int,
	onClick: () -> Unit
) {
	Box(Modifier.weight(weight).fillMaxHeight()) {
		Box(
			Modifier
				.matchParentSize()
				.clip(RoundedCornerShape(8.dp))
				.drawBehind { drawDecorations(this) }
				.clickable(onClick = onClick),
			contentAlignment = Alignment.Center
		) {
			// Icon and title share a top-centered box, and the 40dp top padding starts the text
			// 40dp below the icon's top edge.
			Box(contentAlignment = Alignment.TopCenter) {
				Image(painter = painterResource(icon), contentDescription = null)
				Text(
					text = stringResource(title),
					modifier = Modifier.padding(start = 2.dp, top = 40.dp, end = 2.dp),
					color = Color.White.copy(alpha = 0.9f),
					fontSize = 11.sp,
					textAlign = TextAlign.Center,
					lineHeight = 14.sp,
					overflow = TextOverflow.Ellipsis,
					maxLines = 2
				)
			}
		}
		if (showBadge) {
			Image(
				painter = painterResource(DrawableIds.icToolBadge),
				contentDescription = null,
				modifier = Modifier
					.align(Alignment.TopEnd)
					.offset(8.dp, (-8).dp)
			)
		}
	}
}

/**
 * Banner handlers log under a "Banner" label, adding the URL for web links, before forwarding.
 */
private fun onExternalWebLinkClick(onClick: (String) -> Unit, url: String) {
	Analytics.track("Home", "Banner", "WebUrl", url)
	onClick(url)
}

private fun onBannerImageToVideoClick(onClick: () -> Unit) {
	Analytics.track("Home", "Banner", "ImageToVideo")
	onClick()
}

private fun onBannerTextToVideoClick(onClick: () -> Unit) {
	Analytics.track("Home", "Banner", "TextToVideo")
	onClick()
}

private fun onBannerExtendVideoClick(onClick: () -> Unit) {
	Analytics.track("Home", "Banner", "ExtendVideo")
	onClick()
}

/**
 * Entry point of the screen. It collects the home state, banner list and countdown flows, derives
 * isVip from the user info, and wires the view models' actions into renderHomeScreen. Extend-video
 * taps go through a config check first.
 */
@Composable
fun renderHomeRoute(
	modifier: Modifier = Modifier,
	userVipState: State<UserVipInfo>,
	viewModel: HomeViewModel2 = hiltViewModel(),
	purchaseViewModel: BannerPurchaseViewModel = hiltViewModel(),
	onProduct: (String?, String) -> Unit,
	onImageToVideo: () -> Unit,
	onTextToVideo: () -> Unit,
	onFaceSwap: () -> Unit,
	onAIEffect: () -> Unit,
	onExtendVideo: () -> Unit,
	onLipSync: () -> Unit,
	onActionView: (String) -> Unit,
	onClickVideoItem: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit
) {
	val uiState by viewModel.homeState.collectAsState()
	val bannerList by viewModel.bannerList.collectAsState()
	// Keyed on userVipState.value, so isVip is recomputed whenever the user info changes.
	val isVip by remember(userVipState.value) { derivedStateOf { isVipActive(userVipState.value) } }
	val countdown by purchaseViewModel.sharedProduct.collectAsState()
	var showDialog by remember { mutableStateOf(false) }
	val scope = rememberCoroutineScope()
	renderHomeScreen(
		userVipState.value.points,
		isVip,
		bannerList,
		modifier,
		uiState,
		countdown,
		purchaseViewModel::purchase,
		onProduct,
		onImageToVideo,
		onTextToVideo,
		onFaceSwap,
		onAIEffect,
		onLipSync,
		{
			// The flag is awaited in a coroutine tied to this composable, so leaving the screen
			// cancels a pending check. When the flag is not set, the tip dialog opens instead of
			// extend video.
			scope.launch {
				if (!viewModel.awaitConfigFlag()) {
					showDialog = true
				} else {
					onExtendVideo()
				}
			}
		},
		onActionView,
		viewModel::refresh,
		onClickVideoItem
	)
	LoadingDialog(purchaseViewModel.isLoading)
	// Both dialog actions close it and refetch the config; only the second also goes on to extend
	// video.
	VideoExtensionTipDialog(
		showDialog,
		{
			showDialog = false
			viewModel.fetchConfig()
		},
		{
			showDialog = false
			viewModel.fetchConfig()
			onExtendVideo()
		}
	)
}

private fun isVipActive(userVipState: UserVipInfo): Boolean {
	return userVipState.isSub
}

/**
 * Logs the tapped category's id, then animates the pager in the composable's scope. The index
 * comes from the tab row and must lie inside list.
 */
private fun onCategoryClick(list: List<HomeItem>, scope: CoroutineScope, pagerState: PagerState, index: Int) {
	Analytics.track("Home", "ClickCategory", list[index].id)
	scope.launch {
		pagerState.animateScrollToPage(index)
	}
}

private fun applyAlpha(alpha: Float, scope: GraphicsLayerScope) {
	scope.alpha = alpha
}

/**
 * Fills the tile with a base color, then lays a 5% white wash over it; the drawing order puts the
 * second rect on top. The clip applied earlier keeps both inside the 8dp corners.
 */
private fun drawDecorations(scope: DrawScope) {
	scope.drawRect(color = Color(0xE5321E4A))
	scope.drawRect(color = Color.White.copy(alpha = 0.05f))
}
