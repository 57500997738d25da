/*
 * Draws horizontally scrollable pill-shaped tabs on top of CustomPrimaryScrollableTabRow, with one
 * row for gallery categories and one for home items. Both rows pass the selected index to the tab
 * row and give each tab an animated fraction that moves toward 1 only at that index. TabItem uses
 * that single number to drive both background alpha and text color. Clicks go back through
 * onSelect, and the caller owns the selection and passes it back in as the index.
 */
package app.home.components

import android.animation.ArgbEvaluator
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.asFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.components.CustomPrimaryScrollableTabRow
import com.fennovia.data.model.GalleryClassBean
import com.fennovia.data.model.HomeItem
import androidx.compose.foundation.layout.height
import ui.theme.BaseTextStyle

/**
 * Renders a tab per GalleryClassBean and reports both the position and the bean on click, so the
 * caller can update index.
 */
@Composable
fun CustomToVideoScrollableTabRow(
    modifier: Modifier,
    list: List<GalleryClassBean>,
    index: Int,
    onSelect: (Int, GalleryClassBean) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    var offset = 16.dp

    // The empty primaryTabRow and tab slots leave drawing to the content lambda, so the look comes
    // only from TabItem.
    CustomPrimaryScrollableTabRow(
        selectedTabIndex = index,
        modifier = modifier,
        containerColor = Color.Transparent,
        edgePadding = offset,
        primaryTabRow = {
        },
        tab = {
        }) {
        // One evaluator is remembered and shared by every tab, so it is not rebuilt on each
        // recomposition.
        val evaluator = remember { ArgbEvaluator() }
        list.forEachIndexed { i, item ->
            val fraction by animateFloatAsState(if (i == index) 1f else 0f).asFloatState()
            TabItem(
                i == 0,
                item.name,
                fraction = fraction,
                modifier = Modifier.padding(horizontal = 4.dp),
                evaluator = evaluator,
                onClick = { onSelect(i, item) }
            )
        }
    }
}

/**
 * Same layout as CustomToVideoScrollableTabRow for HomeItem lists, but onSelect receives only the
 * index.
 */
@Composable
fun HomeScrollableTabRow(
    modifier: Modifier,
    list: List<HomeItem>,
    selected: Int,
    onSelect: (Int) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    var offset = 16.dp

    CustomPrimaryScrollableTabRow(
        selectedTabIndex = selected,
        modifier = modifier,
        containerColor = Color.Transparent,
        edgePadding = offset,
        primaryTabRow = {
        },
        tab = {
        }) {
        val evaluator = remember { ArgbEvaluator() }
        list.forEachIndexed { i, item ->
            val fraction by animateFloatAsState(if (i == selected) 1f else 0f).asFloatState()
            TabItem(
                i == 0,
                item.name,
                fraction = fraction,
                modifier = Modifier.padding(horizontal = 4.dp),
                evaluator = evaluator,
                onClick = { onSelect(i) }
            )
        }
    }
}

/**
 * Stateless pill whose look is set only by fraction, where 0 is unselected and 1 is selected.
 */
@Composable
fun TabItem(
    selected: Boolean,
    text: String,
    activeColor: Int = Color.Black.toArgb(),
    inactiveColor: Int =
        Color.White.copy(alpha = 0.6f).toArgb(),
    evaluator: ArgbEvaluator,
    fraction: Float,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .height(34.dp)
            .background(Color.White.copy(alpha = fraction * 0.9f + 0.1f))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Blend the text color from inactive to active as the tab's fraction grows.
        val color = evaluator.evaluate(0f.coerceAtLeast(fraction), inactiveColor, activeColor) as Int
        Text(
            text = text,
            color = Color(color),
            style = BaseTextStyle.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}
