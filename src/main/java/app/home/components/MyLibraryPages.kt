/*
 * Shows the user's library as a two-page pager, with video history on page 0 and image history on
 * page 1, each as a paged staggered grid of cards. Both history pages pass their items to one
 * shared grid wrapper. The wrapper sizes columns from the screen width and, while the list is
 * still empty, shows an error or loading page on top. Item callbacks pass from the pager to each
 * card unchanged, except the product callback, which is bound to the fixed argument "MyLibrary".
 * The caller owns the paging data, and this code only reads it or calls refresh.
 */
package app.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import app.ui.components.defaultErrorPage
import app.ui.components.defaultLoadingPage
import com.fennovia.data.model.ImageHistoryBean
import com.fennovia.data.model.VideoHistoryBean
import ui.theme.LocalColors

/**
 * Renders each loaded video record as a card at a 0.7 width-to-height ratio. Items are keyed by
 * createId, so a card keeps its identity across reloads and animateItem can animate moves. The
 * lazy grid does not accept repeated keys, so createId must be unique among loaded items.
 */
@Composable
fun VideoHistoryPage(
    modifier: Modifier,
    isEditing: Boolean,
    onProduct: () -> Unit,
    pagingItems: LazyPagingItems<VideoHistoryBean>,
    onVideoPreview: (VideoHistoryBean) -> Unit,
    onRetry: (VideoHistoryBean) -> Unit,
    onMenu: (VideoHistoryBean) -> Unit,
    onStartMonitor: (VideoHistoryBean) -> Unit,
    onStopMonitor: (VideoHistoryBean) -> Unit,
) {
    LazyVerticalStaggeredGridPage(
        modifier = modifier,
        pagingItems = pagingItems
    ) {
        items(
            count = pagingItems.itemCount,
            key = pagingItems.itemKey { item -> item.createId }
        ) { index ->
            val bean = pagingItems[index]
            // Indexing LazyPagingItems also tells Paging which position was accessed, which can
            // trigger the next page load. A null means a placeholder that has not loaded yet, and
            // that slot composes nothing.
            if (bean != null) {
                LibraryVideoItem(
                    modifier = Modifier
                        .animateItem()
                        .fillMaxWidth()
                        .aspectRatio(0.7f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(LocalColors.current.cardBackground),
                    isEditing = isEditing,
                    onClickProduct = onProduct,
                    bean = bean,
                    onVideoPreview = onVideoPreview,
                    onRetry = onRetry,
                    onMenu = onMenu,
                    onStartMonitor = onStartMonitor,
                    onStopMonitor = onStopMonitor
                )
            }
        }
    }
}

/**
 * Same layout as the video page, but each card uses the fixed ratio 0.7522936.
 */
@Composable
fun ImageHistoryPage(
    modifier: Modifier,
    isEditing: Boolean,
    onProduct: () -> Unit,
    pagingItems: LazyPagingItems<ImageHistoryBean>,
    onVideoPreview: (ImageHistoryBean) -> Unit,
    onRetry: (ImageHistoryBean) -> Unit,
    onMenu: (ImageHistoryBean) -> Unit,
    onStartMonitor: (ImageHistoryBean) -> Unit,
    onStopMonitor: (ImageHistoryBean) -> Unit,
) {
    LazyVerticalStaggeredGridPage(
        modifier = modifier,
        pagingItems = pagingItems
    ) {
        items(
            count = pagingItems.itemCount,
            key = pagingItems.itemKey { item -> item.createId }
        ) { index ->
            val bean = pagingItems[index]
            if (bean != null) {
                // The editing flag reaches this item through its enabled parameter, and the image
                // preview callback arrives under the name onVideoPreview.
                ImageHistoryItem(
                    modifier = Modifier
                        .animateItem()
                        .fillMaxWidth()
                        .aspectRatio(0.7522936f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(LocalColors.current.cardBackground),
                    enabled = isEditing,
                    onProduct = onProduct,
                    imageHistoryBean = bean,
                    onVideoPreview = onVideoPreview,
                    onRetry = onRetry,
                    onMenu = onMenu,
                    onStartMonitor = onStartMonitor,
                    onStopMonitor = onStopMonitor
                )
            }
        }
    }
}

/**
 * Provides the grid and empty-state overlay used by both history pages. Example: with
 * screenWidthDp 360, integer division gives (360 - 47) / 2 = 156. After 16 dp padding on each
 * side, 328 dp is available. Adaptive fits (328 + 14) / (156 + 14) = 2 columns.
 */
@Composable
fun LazyVerticalStaggeredGridPage(
    modifier: Modifier,
    pagingItems: LazyPagingItems<*>,
    content: LazyStaggeredGridScope.() -> Unit,
) {
    // Minimum column width so that two columns fit across the screen
    val columnWidth = (LocalConfiguration.current.screenWidthDp - 47) / 2

    // The overlay is declared after the grid, so it draws on top of the grid inside the Box.
    Box(
        modifier = modifier
    ) {
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Adaptive(columnWidth.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 66.dp),
            verticalItemSpacing = 14.dp,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            content = content
        )
        // The overlay appears only while no items exist. Once anything has loaded, a later refresh
        // error or reload shows nothing here. With zero items and a NotLoading state, only the
        // empty grid shows.
        if (pagingItems.itemCount == 0) {
            // The error check comes before the loading check, so a refresh error takes precedence
            // if both were to apply.
            if (pagingItems.loadState.refresh is LoadState.Error) {
                // Retry calls refresh on the paging items, which reloads the list from its start.
                defaultErrorPage(onRetry = pagingItems::refresh)
            } else if (pagingItems.loadState.refresh is LoadState.Loading) {
                // The loading indicator fills the full width and 70% of the available height.
                defaultLoadingPage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.7f)
                )
            }
        }
    }
}

/**
 * 我的资源库页面
 * 支持图片和视频两个Tab切换
 */
@Composable
fun LibraryPagerContent(
    pagerState: PagerState = rememberPagerState(pageCount = { 2 }),
    isEditing: Boolean,
    onProduct: (String) -> Unit,
    imageHistoryPagingItems: LazyPagingItems<ImageHistoryBean>,
    historyPagingItems: LazyPagingItems<VideoHistoryBean>,
    onVideoPreview: (VideoHistoryBean) -> Unit,
    onRetry: (VideoHistoryBean) -> Unit,
    onMenu: (VideoHistoryBean) -> Unit,
    onStartMonitor: (VideoHistoryBean) -> Unit,
    onStopMonitor: (VideoHistoryBean) -> Unit,
    onImagePreview: (ImageHistoryBean) -> Unit,
    onImageRetry: (ImageHistoryBean) -> Unit,
    onImageMenu: (ImageHistoryBean) -> Unit,
    onStartImageMonitor: (ImageHistoryBean) -> Unit,
    onStopImageMonitor: (ImageHistoryBean) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // Swiping is disabled, so the page changes only through the pagerState supplied by the
        // caller. weight(1f) gives the pager the column height left after its top padding. Only
        // indices 0 and 1 map to content, so any further page would render empty.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .padding(top = 12.dp)
                .weight(1f),
            userScrollEnabled = false
        ) { pageIndex ->
            when (pageIndex) {
                // The product callback takes no argument at the grid level, so here it is wrapped
                // to always pass "MyLibrary".
                0 -> VideoHistoryPage(
                    modifier = Modifier.fillMaxSize(),
                    isEditing = isEditing,
                    onProduct = { onProduct("MyLibrary") },
                    pagingItems = historyPagingItems,
                    onVideoPreview = onVideoPreview,
                    onRetry = onRetry,
                    onMenu = onMenu,
                    onStartMonitor = onStartMonitor,
                    onStopMonitor = onStopMonitor,
                )

                // The image-specific callbacks are passed under the shared parameter names that
                // ImageHistoryPage expects.
                1 -> ImageHistoryPage(
                    modifier = Modifier.fillMaxSize(),
                    isEditing = isEditing,
                    onProduct = { onProduct("MyLibrary") },
                    pagingItems = imageHistoryPagingItems,
                    onVideoPreview = onImagePreview,
                    onRetry = onImageRetry,
                    onMenu = onImageMenu,
                    onStartMonitor = onStartImageMonitor,
                    onStopMonitor = onStopImageMonitor,
                )
            }
        }
    }
}
