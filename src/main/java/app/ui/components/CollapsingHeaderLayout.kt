package app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.roundToInt

/**
 * A header above scrolling content: scrolling the content up first slides the header away, and
 * scrolling down once the content is back at its top brings the header back. The header gets its
 * alpha (1 shown, 0 collapsed); [onHeaderShown] hears whether any of it is still on screen. The
 * content fills the height left under the header; [bottomPadding] is the inset the content keeps clear
 * at its own bottom.
 */
@Composable
fun CollapsingHeaderLayout(
    bottomPadding: Dp,
    modifier: Modifier = Modifier,
    onHeaderShown: (Boolean) -> Unit,
    header: @Composable (alpha: Float) -> Unit,
    content: @Composable () -> Unit
) {
    var headerHeight by remember { mutableIntStateOf(0) }
    // 0 when the header is fully shown, -headerHeight when it is collapsed.
    var headerOffset by remember { mutableFloatStateOf(0f) }
    val connection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (available.y >= 0f) return Offset.Zero
                val newOffset = (headerOffset + available.y).coerceAtLeast(-headerHeight.toFloat())
                val consumed = newOffset - headerOffset
                headerOffset = newOffset
                return Offset(0f, consumed)
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (available.y <= 0f) return Offset.Zero
                val newOffset = (headerOffset + available.y).coerceAtMost(0f)
                val used = newOffset - headerOffset
                headerOffset = newOffset
                return Offset(0f, used)
            }
        }
    }
    val shown = headerHeight == 0 || headerOffset > -headerHeight
    val onShown by rememberUpdatedState(onHeaderShown)
    LaunchedEffect(shown) { onShown(shown) }
    val alpha = if (headerHeight == 0) 1f else 1f + headerOffset / headerHeight

    Layout(
        content = {
            Box { header(alpha) }
            Box { content() }
        },
        modifier = modifier
            .nestedScroll(connection)
            .clipToBounds()
    ) { measurables, constraints ->
        val headerPlaceable = measurables[0].measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
        if (headerHeight != headerPlaceable.height) headerHeight = headerPlaceable.height
        val offset = headerOffset.roundToInt().coerceIn(-headerPlaceable.height, 0)
        val visibleHeader = headerPlaceable.height + offset
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else headerPlaceable.height
        val contentHeight = (height - visibleHeader).coerceAtLeast(0)
        val contentPlaceable = measurables[1].measure(
            constraints.copy(minHeight = contentHeight, maxHeight = contentHeight)
        )
        layout(constraints.maxWidth, height) {
            headerPlaceable.place(0, offset)
            contentPlaceable.place(0, visibleHeader)
        }
    }
}
