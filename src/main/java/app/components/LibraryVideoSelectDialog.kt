/*
 * Shows a bottom sheet for choosing a video: a two-column grid opens with a cell that launches a
 * video picker, followed by paged history entries shown as video previews.
 * LibraryVideoSelectDialog owns the grid state and derives from it, through getPrefetchPages, a
 * small set of indexes. Each paged cell checks its own index against that set through
 * getSelectedVideos and passes the result to LibraryItem as its selected flag. A picked file
 * leaves through onSelectVideo and a tapped history entry through onSelect. Entries with isEdge
 * equal to 1 cannot be selected and instead offer to copy their final URL through shareVideo.
 */
package app.components

import app.analytics.AnalyticsTracker
import android.content.Context
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import app.R
import com.fennovia.data.model.VideoHistoryBean
import video.VideoTemplatePlayer as VideoPlayer
import ui.theme.BodyTextStyle
import ui.theme.LabelTextStyle
import ui.theme.LocalAppColors
import ui.theme.TitleTextStyle
import app.image2.ClipboardUtils
import app.ui.components.BottomSheetDialog2 as AnimBottomDialog
import widgets.rememberVideoPicker

// Grid indexes whose preview may play: the two after the first visible item, none while scrolling.
fun getPrefetchPages(state: LazyGridState): List<Int> {
    // While the grid is moving, the list holds only -1, which no item index can equal, so no cell
    // is flagged. Once scrolling stops, the two indexes after the first visible one are returned
    // again.
    if (state.isScrollInProgress) return listOf(-1)
    // For example, if firstVisibleItemIndex is 4, the result is [5, 6].
    return listOf(state.firstVisibleItemIndex + 1, state.firstVisibleItemIndex + 2)
}

/**
 * A single grid cell. The selected flag is passed straight to the preview player, and onClick
 * receives the bean itself rather than its index.
 */
@Composable
fun LibraryItem(
    selected: Boolean,
    data: VideoHistoryBean,
    modifier: Modifier = Modifier,
    onClick: (VideoHistoryBean) -> Unit
) {
    // The click that selects the cell is turned off for isEdge == 1 entries, so those entries
    // never reach onClick. Their own inner click copies a link instead.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(LocalAppColors.current.background)
            .clickable(enabled = data.isEdge != 1) { onClick(data) }
    ) {
        val context = LocalContext.current
        // Edge entries get a static cropped image and a hint in place of a player, so no video is
        // loaded for them.
        if (data.isEdge == 1) {
            Image(
                painterResource(R.drawable.pl_kl_sc_icons_favorites_pressed),
                null,
                Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
            // Tapping only this centred text block copies the entry's finalVideoUrl through
            // shareVideo. The rest of the cell does nothing when tapped.
            Column(
                modifier = Modifier
                    .clickable { shareVideo(context, data) }
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    stringResource(R.string.edge_video_hint),
                    textAlign = TextAlign.Center,
                    style = BodyTextStyle.copy(color = Color.White)
                )
                Text(
                    "https://app-images.example/\u2026\u2026",
                    textDecoration = TextDecoration.Underline,
                    textAlign = TextAlign.Center,
                    style = BodyTextStyle.copy(color = Color.White)
                )
            }
        } else {
            // Player for the entry's videoUrl. The selected argument is the one from the prefetch
            // window, so only cells in that window receive true.
            VideoPlayer(
                Modifier.fillMaxSize(),
                data.videoUrl,
                0f,
                selected,
                false
            )
        }
        // Dark gradient at the bottom behind the title
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.3f)
                .background(
                    Brush.verticalGradient(listOf(Color(0x0002001D), Color(0x8802001D)))
                )
        )
        // The title is drawn over the gradient box above and is cut to two lines with an ellipsis
        // so it stays inside the darkened band.
        Text(
            data.videoImgTitle,
            Modifier
                .align(Alignment.BottomStart)
                .padding(start = 14.dp, top = 0.dp, end = 0.dp, bottom = 10.dp),
            color = LocalAppColors.current.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = BodyTextStyle.copy(fontWeight = FontWeight(400))
        )
    }
}

/**
 * Reading state.value during composition subscribes the caller, so a cell recomposes whenever the
 * derived index list changes.
 */
fun getSelectedVideos(state: State<List<Int>>): List<Int> {
    return state.value
}

@Composable
fun LibraryVideoSelectDialog(
    selected: Boolean,
    pagingItems: LazyPagingItems<VideoHistoryBean>,
    onSelectVideo: (Uri) -> Unit,
    onSelect: (VideoHistoryBean) -> Unit,
    onDismissRequest: () -> Unit
) {
    // Returns a launcher that is called when the add cell is tapped. A null uri, from a cancelled
    // pick, is dropped and onSelectVideo is not called.
    val onUri = rememberVideoPicker { uri: Uri? ->
        if (uri != null) {
            onSelectVideo.invoke(uri)
        }
    }

    // The dialog's own selected parameter goes only to the sheet. Inside the grid, the name is
    // shadowed by a per-cell value.
    AnimBottomDialog(
        selected,
        onDismiss = onDismissRequest
    ) {
        Column(
            modifier = Modifier
                .navigationBarsPadding()
                .fillMaxSize()
                .background(LocalAppColors.current.background, RoundedCornerShape(12.dp))
        ) {
            val gridState = rememberLazyGridState()
            // The state is recreated whenever the scrolling flag flips. Between those flips,
            // derivedStateOf still recomputes when firstVisibleItemIndex changes, because
            // getPrefetchPages reads that index.
            val selectedIds = remember(gridState.isScrollInProgress) {
                derivedStateOf { getPrefetchPages(gridState) }
            }
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text(
                    stringResource(R.string.select_video_title),
                    Modifier.align(Alignment.Center),
                    style = TitleTextStyle.copy(color = Color.White, fontWeight = FontWeight.Bold)
                )
                Image(
                    painterResource(R.drawable.pl_kl_sc_icons_clear_normal),
                    null,
                    Modifier
                        .align(Alignment.CenterEnd)
                        .clickable(onClick = onDismissRequest)
                )
            }
            // Two fixed columns. The add cell always comes first, then one cell per paged item.
            // The 54 dp bottom padding leaves room below the last row.
            LazyVerticalGrid(
                GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 54.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(0.7f)
                            .clip(RoundedCornerShape(20.dp))
                            .background(LocalAppColors.current.background)
                            .clickable {
                                // The event is logged before the picker is launched, so it is
                                // recorded even if the user then cancels.
                                AnalyticsTracker.logEvent("Creative", "EV_VideoLibrary_AddVideo")
                                onUri.invoke()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painterResource(R.drawable.ic_add_video),
                                null
                            )
                            Text(
                                stringResource(R.string.add_video),
                                Modifier.padding(horizontal = 6.dp),
                                textAlign = TextAlign.Center,
                                style = LabelTextStyle.copy(
                                    color = Color.White.copy(alpha = 0.4f),
                                    fontWeight = FontWeight(510)
                                )
                            )
                        }
                    }
                }
                // Lazy grid keys must be unique, so each loaded bean needs a distinct createId.
                // Reading pagingItems[it] here, and in the item body, also signals access to the
                // paging source, which can trigger loading of further pages.
                items(
                    count = pagingItems.itemCount,
                    key = {
                        pagingItems[it]?.createId ?: ""
                    }
                ) {
                    val bean = pagingItems[it]
                    // Items that are not loaded yet come back null and render nothing until their
                    // page arrives.
                    if (bean != null) {
                        // it is the index within this items block, counted from the first paged
                        // item, and it is compared directly against the prefetch indexes.
                        val selected = getSelectedVideos(selectedIds).contains(it)
                        LibraryItem(
                            selected,
                            bean,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(0.7f)
                        ) {
                            // Here it is the bean handed back by LibraryItem, not the grid index
                            // used above.
                            AnalyticsTracker.logEvent("Creative", "EV_VideoLibrary_SelectVideo")
                            onSelect.invoke(it)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Copies finalVideoUrl, not the videoUrl that LibraryItem plays, to the clipboard. Nothing else
 * happens; no share sheet is opened.
 */
fun shareVideo(context: Context, bean: VideoHistoryBean) {
    ClipboardUtils.copyToClipboard(
        context,
        bean.finalVideoUrl
    )
}
