/*
 * Draws a snapping vertical text wheel: a LazyColumn of fixed-height rows, padded with blank rows
 * at both ends, over an optional band marking the middle row. When scrolling stops, an effect
 * reports the selected text index to onScrollFinished. WheelPickerDefaults supplies the band's
 * default look.
 */
package wheelpicker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * The band drawn behind the middle row of a wheel.
 */
class SelectorProperties(
    val enabled: Boolean,
    val shape: Shape,
    val color: Color,
    val border: BorderStroke?,
)

object WheelPickerDefaults {
    /**
     * The defaults give an 8dp-rounded band in white at 10% alpha with no border.
     */
    fun selectorProperties(
        enabled: Boolean = true,
        shape: Shape = RoundedCornerShape(8.dp),
        color: Color = Color.White.copy(alpha = 0.1f),
        border: BorderStroke? = null,
    ) = SelectorProperties(enabled, shape, color, border)
}

/**
 * A vertical wheel of texts showing rowCount rows; the middle row is the selection. When a scroll
 * settles, onScrollFinished gets the index of the middle row.
 */
@Composable
fun WheelTextPicker(
    modifier: Modifier = Modifier,
    startIndex: Int = 0,
    size: DpSize,
    texts: List<String>,
    rowCount: Int,
    style: TextStyle,
    color: Color,
    selectorProperties: SelectorProperties = WheelPickerDefaults.selectorProperties(),
    onScrollFinished: (snappedIndex: Int) -> Int?,
    contentAlignment: Alignment = Alignment.Center,
) {
    // Rows split the height evenly: a 150dp picker with rowCount 5 gets 30dp rows.
    val rowHeight = size.height / rowCount
    // Blank rows above and below let the first and last text reach the middle; rowCount 5 gives 2
    // on each side.
    val padRows = rowCount / 2
    // Starting at list index startIndex puts text startIndex in the middle, behind the padding
    // rows; for empty texts the range is 0..0.
    val state = rememberLazyListState(startIndex.coerceIn(0, (texts.size - 1).coerceAtLeast(0)))
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        if (selectorProperties.enabled) {
            val band = Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .background(selectorProperties.color, selectorProperties.shape)
            // Drawn before the list and centred by the outer Box, so the band sits behind the
            // middle row.
            Box(
                modifier = selectorProperties.border?.let {
                    band.border(it, selectorProperties.shape)
                } ?: band
            )
        }
        LazyColumn(
            modifier = Modifier.size(size),
            state = state,
            flingBehavior = rememberSnapFlingBehavior(state),
        ) {
            // texts.size + 2 × padRows rows: 10 texts with padRows 2 make 14.
            items(texts.size + padRows * 2) { row ->
                val index = row - padRows
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(rowHeight)
                        .padding(horizontal = 16.dp),
                    contentAlignment = contentAlignment,
                ) {
                    if (index in texts.indices) {
                        Text(text = texts[index], style = style, color = color)
                    }
                }
            }
        }
    }
    // Reruns whenever the scroll flag flips, and also on first composition, so the start position
    // is reported once as well.
    LaunchedEffect(state.isScrollInProgress) {
        if (!state.isScrollInProgress && texts.isNotEmpty()) {
            // At rest, the top row with list index i puts row i + padRows in the middle, and that
            // row holds text i; with padRows 2, top row 3 means text 3 is selected.
            onScrollFinished(state.firstVisibleItemIndex.coerceIn(0, texts.size - 1))
        }
    }
}
