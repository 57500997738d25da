/*
 * Shows a dialog that pages through feature items in an endless horizontal carousel, where each
 * page plays the item's video and shows its title and a button, with dots marking the position.
 * showNewFunctionDialog obtains the view model, reads its list once and opens a Dialog hosting
 * showFunctionPager. That function builds a pager of Int.MAX_VALUE pages that starts near the
 * middle and maps every page index onto the list by modulo. When the selected page's video ends,
 * the pager animates to the next page. Showing, closing, dismissing and button clicks are logged
 * under "recom_function", and the read helpers read State values during composition so callers
 * recompose on change.
 */
package app.home.ui

import app.analytics.AnalyticsTracker
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.PrimaryButton
import com.fennovia.data.model.PopBean
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.ui.layout.ContentScale
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State as ReadableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.style.TextOverflow
import ui.theme.titleTextStyle
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import video.VideoUrlPlayer as VideoPlayer
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Logs the close event before calling onBack, so the event is recorded even if onBack removes the
 * dialog.
 */
fun onCloseClicked(onBack: () -> Unit) {
    AnalyticsTracker.logEvent("recom_function", "close")
    onBack()
}

/**
 * Returns the remainder of the pager's middle page by the list size, so subtracting it gives a
 * start page that maps to item 0. For 4 items, 1073741823 % 4 = 3, so the start page is
 * 1073741820, and 1073741820 % 4 = 0. A null or empty list divides by 1 and gives 0.
 */
fun getInitialPageOffset(list: List<PopBean>?): Int {
    return Int.MAX_VALUE / 2 % (list?.size?.takeIf { it > 0 } ?: 1)
}

fun readIntState(state: ReadableState<Int>): Int {
    return state.value
}

/**
 * The pager is given this many pages so that scrolling in either direction effectively never
 * reaches an end.
 */
fun maxPageCount(): Int {
    return Int.MAX_VALUE
}

fun readBooleanState(state: ReadableState<Boolean>): Boolean {
    return state.value
}

/**
 * Lays out one carousel card: a 3:4 media area, a one-line title and a full-width button. The
 * video plays only while isPlaying is true, and it reports its end through onVideoEnd.
 */
@Composable
fun showNewFunctionPage(
    title: String,
    imageUrl: String?,
    videoUrl: String?,
    isPlaying: Boolean = false,
    isSelected: Boolean,
    onVideoEnd: () -> Unit,
    onButtonClick: () -> Unit,
) {
    Column {
        Box(Modifier.fillMaxWidth().aspectRatio(0.75f)) {
            // Leaves the media area empty when there is no video URL, and the gradient below is
            // still drawn.
            if (!videoUrl.isNullOrEmpty()) {
                VideoPlayer(videoUrl, Modifier.fillMaxSize(), isPlaying, isSelected, false, onVideoEnd)
            }
            // Fades the bottom of the media into the card colour
            Spacer(
                Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(55.dp)
                    .background(Brush.verticalGradient(listOf(Color.Green.copy(alpha = 0.0f), Color.Green)))
            )
        }
        Text(
            title,
            Modifier.padding(start = 16.dp, top = 6.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = titleTextStyle.copy(color = Color.Black, fontWeight = FontWeight.Normal),
        )
        // The button's label is fixed and does not depend on the page's item, so every page shows
        // the same text.
        PrimaryButton(
            stringResource(StringIds.newFunctionButtonText),
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 26.dp)
                .height(42.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            onClick = onButtonClick,
        )
    }
}

@Composable
fun showDotView(modifier: Modifier, pagerState: PagerState, count: Int) {
    Row(modifier, horizontalArrangement = Arrangement.End) {
        for (index in 0 until count) {
            // Keyed on count only, so each dot keeps its derived state across recompositions.
            // Because derivedStateOf reads pagerState, the dot still updates as the pager scrolls.
            val offset = remember(count) { derivedStateOf { getDotOffset(index, pagerState, count) } }
            // The dot of the current page is widest and fully opaque
            Spacer(
                Modifier.padding(end = 4.dp)
                    .height(6.dp)
                    .width((22 + readFloatState(offset) * 16).dp)
                    .background(
                        Color.Green.copy(alpha = readFloatState(offset) * 0.5f + 1.0f),
                        RoundedCornerShape(6.dp),
                    )
            )
        }
    }
}

// Distance of a dot from the current page, limited to [-1, 0]
fun getDotOffset(index: Int, pagerState: PagerState, count: Int): Float {
    // Uses the current page modulo count so the endless page index lines up with dot indices. For
    // example, with 3 dots, page%3 = 1 and fraction 0.3, dot 2 gets 0.7, is folded to -0.7, and is
    // drawn 10.8dp wide at alpha 0.65. Dot 0 gets -1.3, is clamped to -1, and is drawn 6dp wide at
    // alpha 0.5.
    val offset = (index - pagerState.currentPage % count - pagerState.currentPageOffsetFraction).coerceIn(-1.0f, 1.0f)
    // Folds dots after the current page onto the negative side, so dots on both sides shrink in
    // the same way as their distance grows.
    return if (offset > 0.0f) -offset else offset
}

fun readFloatState(state: ReadableState<Float>): Float {
    return state.value
}

@Composable
fun showNewFunctionDialog(
    newFunctionViewModel: NewFunctionViewModel = run {
        // Throws when composed without a ViewModelStoreOwner. When the owner has no default
        // factory, the factory is null and the extras are CreationExtras.Empty.
        val owner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        val factory = (owner as? HasDefaultViewModelProviderFactory)?.let { HiltViewModelFactory(LocalContext.current, it.defaultViewModelProviderFactory) }
        val extras = if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
        viewModel(NewFunctionViewModel::class, owner, null, factory, extras)
    },
    onBack: () -> Unit,
) {
    AnalyticsTracker.logEvent("recom_function", "show")
    // The list is read only on first composition, so if popList is later reassigned the dialog
    // does not see it.
    val list = remember { newFunctionViewModel.popList }
    // Dismissing by back press or an outside tap goes through the same logging and onBack path as
    // the close icon.
    Dialog({ dismissDialog(onBack) }, DialogProperties(usePlatformDefaultWidth = false)) {
        showFunctionPager(list, onBack)
    }
}

fun dismissDialog(onBack: () -> Unit) {
    AnalyticsTracker.logEvent("recom_function", "close")
    onBack()
}

@Composable
fun showFunctionPager(list: List<PopBean>?, onBack: () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    // The derived state reads no Compose state, so it is computed once from the list captured at
    // first composition.
    val pageOffset = remember { derivedStateOf { getInitialPageOffset(list) } }
    // Starts near the middle of an effectively endless page count so the pager can scroll both ways
    val pagerState = rememberPagerState(Int.MAX_VALUE / 2 - readIntState(pageOffset)) { maxPageCount() }
    // While the user drags, this is true, and pages pause their video because isPlaying is passed
    // as its negation.
    val isDragged = pagerState.interactionSource.collectIsDraggedAsState()
    val scrollEnabled = remember { mutableStateOf(true) }
    Box(
        Modifier.padding(horizontal = 32.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, Color.Green.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
            .background(Color.Green, RoundedCornerShape(12.dp))
            .clipToBounds()
    ) {
        // One page on each side is composed ahead of time. Those neighbouring pages are not the
        // current page, so their isSelected is false.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier,
            beyondViewportPageCount = 1,
            userScrollEnabled = isPagerReady(scrollEnabled),
        ) { page ->
            showPagerPage(list, pagerState, coroutineScope, isDragged, page)
        }
        Image(
            painterResource(DrawableIds.closeIcon),
            null,
            Modifier.align(Alignment.TopEnd)
                .padding(16.dp)
                .size(30.dp)
                .clickable(onClick = { onCloseClicked(onBack) }),
            contentScale = ContentScale.FillBounds,
        )
        // The spacer has the same 3:4 ratio as the card's media box, which pushes the dots to just
        // below the media area.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.fillMaxWidth().aspectRatio(0.75f))
            if ((list?.size ?: 0) > 0) {
                showDotView(Modifier, pagerState, list?.size ?: 3)
            }
        }
    }
}

fun isPagerReady(state: MutableState<Boolean>): Boolean {
    return state.value
}

@Composable
fun PagerScope.showPagerPage(
    list: List<PopBean>?,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    isDragged: ReadableState<Boolean>,
    page: Int,
) {
    // Maps the endless page index onto the list with page % size, and shows nothing when the list
    // is null or empty.
    val bean = if (list != null && list.isNotEmpty()) list.getOrNull(page % list.size) else null
    if (bean != null) {
        // Compares the raw page index and not the modulo, so only the one pager page that is
        // actually current counts as selected.
        val isSelected = remember(pagerState.currentPage) { derivedStateOf { isCurrentPage(pagerState, page) } }
        // The video plays whenever the user is not dragging the pager, and the button only logs a
        // click.
        showNewFunctionPage(
            bean.title,
            bean.image_url,
            bean.video_url,
            !readBooleanState(isDragged),
            readSelectedState(isSelected),
            { scrollToSelectedPage(coroutineScope, isSelected, pagerState, page) },
            { onPageClick() },
        )
    }
}

fun isCurrentPage(pagerState: PagerState, page: Int): Boolean {
    return pagerState.currentPage == page
}

fun readSelectedState(state: ReadableState<Boolean>): Boolean {
    return state.value
}

// Moves on to the next page, but only while this page is the selected one
fun scrollToSelectedPage(coroutineScope: CoroutineScope, isSelected: ReadableState<Boolean>, pagerState: PagerState, page: Int) {
    // Playback end on a page that is not selected, such as a neighbouring page, is ignored so it
    // cannot move the pager.
    if (readSelectedState(isSelected)) {
        // The scope comes from rememberCoroutineScope, so the animation is cancelled if the pager
        // leaves composition.
        coroutineScope.launch {
            pagerState.animateScrollToPage(if (page == Int.MAX_VALUE) Int.MAX_VALUE / 2 else page + 1)
        }
    }
}

/**
 * Only records the click. It neither dismisses the dialog nor navigates.
 */
fun onPageClick() {
    AnalyticsTracker.logEvent("recom_function", "click")
}
