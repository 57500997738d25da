package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import app.R
import app.home.components.GalleryClassStateContent
import app.home.components.UiState
import app.ui.components.BottomSheetDialog2
import coil.compose.AsyncImage
import com.fennovia.data.model.GalleryClassBean
import com.fennovia.data.model.VideoTemplateBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import ui.theme.BodyTextStyle
import ui.theme.HintTextStyle
import ui.theme.LocalAppColors
import ui.theme.TitleTextStyle

/**
 * A titled prompt box. [selectSlide] keeps the prompt on one line that slides sideways; otherwise
 * it wraps over several lines.
 */
@Composable
fun promptTextField(
    promptTL: String,
    selectSlide: Boolean = false,
    prompt: String,
    promptChange: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(
            text = promptTL,
            modifier = Modifier.padding(bottom = 12.dp),
            style = TitleTextStyle.copy(color = Color.White),
        )
        BasicTextField(
            value = prompt,
            onValueChange = promptChange,
            singleLine = selectSlide,
            textStyle = BodyTextStyle.copy(color = LocalAppColors.current.text),
            cursorBrush = SolidColor(LocalAppColors.current.cursor),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = if (selectSlide) 48.dp else 120.dp)
                .background(LocalAppColors.current.cardBackground, RoundedCornerShape(16.dp))
                .padding(14.dp),
            decorationBox = { inner ->
                Box {
                    if (prompt.isEmpty()) {
                        Text(text = stringResource(R.string.prompt_title), style = HintTextStyle)
                    }
                    inner()
                }
            },
        )
    }
}

/** The lengths, in seconds, a video can be made with. */
val videoDurations = listOf(5, 10)

/**
 * A row of the [videoDurations]; the chosen one is outlined.
 */
@Composable
fun durationSelect(
    duration: Int,
    onDurationChange: (Int) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(
            text = stringResource(R.string.video_duration),
            modifier = Modifier.padding(bottom = 12.dp),
            style = TitleTextStyle.copy(color = Color.White),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            videoDurations.forEach { seconds ->
                val selected = seconds == duration
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(LocalAppColors.current.cardBackground)
                        .border(
                            1.dp,
                            if (selected) LocalAppColors.current.primary else Color.Transparent,
                            RoundedCornerShape(12.dp)
                        )
                        .clickable { onDurationChange(seconds) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.duration_seconds, seconds),
                        style = BodyTextStyle.copy(color = if (selected) Color.White else LocalAppColors.current.textSecondary),
                    )
                }
            }
        }
    }
}

/**
 * One template card: its cover with the title below; the chosen one is outlined.
 */
@Composable
private fun TemplateCard(
    modifier: Modifier,
    bean: VideoTemplateBean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Column(modifier = modifier.clickable(onClick = onClick)) {
        AsyncImage(
            model = bean.webpUrl ?: bean.imgUrl,
            contentDescription = bean.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.75f)
                .clip(RoundedCornerShape(12.dp))
                .background(LocalAppColors.current.cardBackground)
                .border(2.dp, if (selected) LocalAppColors.current.primary else Color.Transparent, RoundedCornerShape(12.dp)),
        )
        Text(
            text = bean.titleEn.ifBlank { bean.title },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp),
            style = BodyTextStyle.copy(color = if (selected) Color.White else LocalAppColors.current.textSecondary),
        )
    }
}

/**
 * The template strip of a creation page: the templates of one gallery class in a row, with an
 * "all" action that opens the full list. While nothing is chosen, the first loaded template is.
 */
@Composable
fun videoTemplateSelect(
    galleryClass: UiState<List<GalleryClassBean>>,
    onRetry: () -> Unit,
    pagerFlow: Flow<PagingData<VideoTemplateBean>>?,
    listState: LazyListState,
    onExpand: () -> Unit,
    selected: VideoTemplateBean?,
    onSelect: (VideoTemplateBean) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        TemplateHeader(Modifier.padding(horizontal = 16.dp), R.string.template_all, LocalAppColors.current.accent, onExpand)
        GalleryClassStateContent(
            modifier = Modifier.fillMaxWidth().height(170.dp).padding(top = 12.dp),
            state = galleryClass,
            onRetry = onRetry,
        ) {
            if (pagerFlow != null) {
                val items = pagerFlow.collectAsLazyPagingItems()
                LaunchedEffect(items.itemCount, selected) { FirstTemplateSelector(items, selected, onSelect)(this) }
                TemplateRow(items, listState, selected, onSelect)
            }
        }
    }
}

@Composable
private fun TemplateRow(
    items: LazyPagingItems<VideoTemplateBean>,
    listState: LazyListState,
    selected: VideoTemplateBean?,
    onSelect: (VideoTemplateBean) -> Unit,
) {
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(items.itemCount) { index ->
            val bean = items[index] ?: return@items
            TemplateCard(Modifier.width(100.dp), bean, bean.id == selected?.id) { onSelect(bean) }
        }
    }
}

/**
 * The full template list: a tab per gallery class over a grid of its templates. A pick reports its
 * index in the class, the class code and the template to [onPick].
 */
@Composable
fun videoTemplateSelectDialog(
    visible: Boolean,
    showClassTabs: Boolean,
    code: String,
    galleryClass: UiState<List<GalleryClassBean>>,
    scope: CoroutineScope,
    pagesFor: (String) -> Flow<PagingData<VideoTemplateBean>>,
    onRetry: () -> Unit,
    selected: VideoTemplateBean?,
    onPick: (Int, String, VideoTemplateBean) -> Unit,
    onDismiss: () -> Unit,
) {
    BottomSheetDialog2(visible = visible, onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
                .background(LocalAppColors.current.background, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
        ) {
            TemplateHeader(Modifier.padding(16.dp), R.string.close, LocalAppColors.current.textSecondary, onDismiss)
            GalleryClassStateContent(state = galleryClass, onRetry = onRetry) { classes ->
                val start = classes.indexOfFirst { it.code == code }.coerceAtLeast(0)
                val pagerState = rememberPagerState(initialPage = start) { classes.size }
                Column {
                    if (showClassTabs) {
                        ScrollableTabRow(
                            selectedTabIndex = pagerState.currentPage,
                            containerColor = Color.Transparent,
                            contentColor = Color.White,
                            edgePadding = 16.dp,
                        ) {
                            classes.forEachIndexed { index, bean ->
                                Tab(
                                    selected = pagerState.currentPage == index,
                                    onClick = { scope.launch { pagerState.scrollToPage(index) } },
                                    text = { Text(bean.nameEn ?: bean.name) },
                                )
                            }
                        }
                    }
                    HorizontalPager(state = pagerState) { page ->
                        val classCode = classes[page].code
                        val items = pagesFor(classCode).collectAsLazyPagingItems()
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            items(items.itemCount) { index ->
                                val bean = items[index] ?: return@items
                                TemplateCard(Modifier.fillMaxWidth(), bean, bean.id == selected?.id) {
                                    onPick(index, classCode, bean)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The template picker's title row with one action at its end. */
@Composable
private fun TemplateHeader(padding: Modifier, action: Int, actionColor: Color, onAction: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().then(padding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.template_title),
            modifier = Modifier.weight(1f),
            style = TitleTextStyle.copy(color = Color.White),
        )
        Text(
            text = stringResource(action),
            modifier = Modifier.clickable(onClick = onAction),
            style = BodyTextStyle.copy(color = actionColor),
        )
    }
}
