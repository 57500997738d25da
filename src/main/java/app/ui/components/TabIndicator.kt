/*
 * Draws a pill-shaped tab bar bound to a Compose PagerState, in two variants with the same layout
 * logic. Each variant reads a fractional page position from the pager and turns it into an
 * animated horizontal offset for a highlight sliding behind equal-width tabs. Each label is tinted
 * through interpolateColor by its signed distance from the current page. Tapping a tab calls the
 * optional onTabClick, then launches an animated scroll that moves the indicator and colours.
 * ColorTabIndicator takes its colours as parameters, while TabIndicator reads them from
 * LocalColors and adds a border.
 */
package app.ui.components

import android.animation.ArgbEvaluator
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.theme.LocalColors
import ui.theme.bodyTextStyle

// Blends from baseColor towards positiveColor for a positive fraction and towards negativeColor for a negative one
fun interpolateColor(
    evaluator: ArgbEvaluator,
    negativeColor: Int,
    baseColor: Int,
    positiveColor: Int,
    fraction: Float
): Color {
    // Starting from baseColor means a fraction of exactly zero, or NaN, which fails both
    // comparisons, returns the base colour unchanged.
    var color = baseColor
    if (fraction > 0f) {
        // ArgbEvaluator.evaluate returns Object, hence the cast; a fraction of 0.25 moves each
        // ARGB channel a quarter of the way from base to positive.
        color = evaluator.evaluate(0f.coerceAtLeast(fraction), baseColor, positiveColor) as Int
    } else if (fraction < 0f) {
        // Negating hands the evaluator a positive amount, so -0.5 blends halfway to negativeColor;
        // callers clamp to [-1, 1] so the amount stays within the evaluator's 0..1 range.
        color = evaluator.evaluate(0f.coerceAtLeast(-fraction), baseColor, negativeColor) as Int
    }
    return Color(color)
}

/**
 * The default modifier supplies the full width and the 36dp height, so a caller-supplied modifier
 * must set its own size.
 */
@Composable
fun ColorTabIndicator(
    modifier: Modifier = Modifier.fillMaxWidth().height(36.dp),
    state: PagerState,
    titleList: List<Int>,
    onTabClick: ((Int) -> Unit)? = null,
    inactiveColor: Int = LocalColors.current.primary.toArgb(),
    activeColor: Int = LocalColors.current.text.toArgb(),
    trackColor: Color = Color.White.copy(alpha = 0.1f),
    scope: CoroutineScope = rememberCoroutineScope()
) {
    // Holds the page as a fraction, so page 1 dragged 30% forward reads 1.3. It is capped at the
    // last index so the highlight cannot slide past the final tab.
    val currentPage by remember {
        derivedStateOf {
            (state.currentPage + state.currentPageOffsetFraction).coerceAtMost(state.pageCount - 1f)
        }
    }
    // Remembered because every label calls it on every recomposition during a swipe.
    val argbEvaluator = remember { ArgbEvaluator() }

    // Padding is applied before the constraints are measured, so maxWidth already excludes the 2dp
    // inset on each side.
    BoxWithConstraints(modifier = modifier.padding(2.dp)) {
        // Total width of the 4dp gaps, matching Arrangement.spacedBy(4.dp) below; three tabs give
        // 8.
        val spacing = (titleList.size - 1) * 4
        // With maxWidth 300 and three tabs: (300 - 8) / 3 ≈ 97.33dp, the same width the weighted
        // Row boxes receive.
        val tabWidth = (maxWidth.value - spacing) / titleList.size
        // Each page step is one tab plus one gap; page 1.3 with 97.33dp tabs gives 1.3 × 101.33 ≈
        // 131.7dp, and the animation smooths jumps.
        val indicatorOffset by animateDpAsState((currentPage * (4 + tabWidth)).dp, label = "")
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

        // Sliding indicator, mirrored for right-to-left layouts
        Spacer(
            Modifier
                .fillMaxHeight()
                .width(tabWidth.dp)
                .graphicsLayer {
                    // Translation moves only the drawing, so layout is untouched; in right-to-left
                    // layouts the Spacer starts at the right edge and must slide left instead.
                    translationX = if (isRtl) -indicatorOffset.toPx() else indicatorOffset.toPx()
                }
                .background(trackColor, RoundedCornerShape(50))
        )

        // Drawn after the Spacer, so the labels sit above the highlight inside the stacking box.
        Row(
            modifier = Modifier.size(maxWidth, maxHeight),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Entries are string resource IDs resolved by stringResource.
            titleList.forEachIndexed { index, stringPiker ->
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            // The callback fires before the scroll starts; the scroll then updates
                            // the pager state that drives the highlight and colours.
                            onTabClick?.invoke(index)
                            scope.launch { state.animateScrollToPage(index) }
                        },
                    contentAlignment = Alignment.Center
                ) {

                    // Distance 0 gives activeColor and ±1 or more gives inactiveColor, on both
                    // sides; a distance of 0.4 is 40% of the way to inactive.
                    Text(
                        text = stringResource(stringPiker),
                        style = bodyTextStyle.copy(
                            fontWeight = FontWeight.Medium,
                            color = interpolateColor(
                                argbEvaluator,
                                inactiveColor,
                                activeColor,
                                inactiveColor,
                                state.getOffsetDistanceInPages(index).coerceIn(-1f, 1f)
                            )
                        )
                    )
                }
            }
        }

    }

}


/**
 * Always fills the width at a 36dp height after the caller's modifier, with a white highlight and
 * colours from the theme.
 */
@Composable
fun TabIndicator(
    modifier: Modifier,
    state: PagerState,
    titleList: List<Int>,
    onTabClick: ((Int) -> Unit)? = null,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    // Same capped fractional page as in ColorTabIndicator.
    val currentPage by remember {
        derivedStateOf {
            (state.currentPage + state.currentPageOffsetFraction).coerceAtMost(state.pageCount - 1f)
        }
    }
    val argbEvaluator = remember { ArgbEvaluator() }
    // Surface colour for the label sitting on the white highlight; primary for labels away from
    // it.
    val activeColor = LocalColors.current.surface.toArgb()
    val inactiveColor = LocalColors.current.primary.toArgb()

    // The border comes before the padding, so it encloses the 2dp inset around the tabs.
    BoxWithConstraints(
        modifier = modifier
            .border(1.dp, LocalColors.current.primary.copy(alpha = 0.2f), RoundedCornerShape(50.dp))
            .fillMaxWidth()
            .height(36.dp)
            .padding(2.dp)
    ) {
        val spacing = (titleList.size - 1) * 4
        val tabWidth = (maxWidth.value - spacing) / titleList.size
        // Must stay in step with the 4dp spacedBy gap, or the highlight drifts off the tabs.
        val indicatorOffset by animateDpAsState((currentPage * (4 + tabWidth)).dp, label = "")
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

        // Sliding indicator, mirrored for right-to-left layouts
        Spacer(
            Modifier
                .fillMaxHeight()
                .width(tabWidth.dp)
                .graphicsLayer {
                    // Negated in right-to-left layouts, as in ColorTabIndicator.
                    translationX = if (isRtl) -indicatorOffset.toPx() else indicatorOffset.toPx()
                }
                .background(Color.White, RoundedCornerShape(50))
        )



        Row(
            modifier = Modifier.size(maxWidth, maxHeight),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            titleList.forEachIndexed { index, stringPiker ->
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            // Caller notified first, then the pager scrolls to the tapped index.
                            onTabClick?.invoke(index)
                            scope.launch { state.animateScrollToPage(index) }
                        },
                    contentAlignment = Alignment.Center
                ) {

                    // Label colour is blended by pager distance, clamped to one page either side.
                    Text(
                        text = stringResource(stringPiker),
                        style = bodyTextStyle.copy(
                            fontWeight = FontWeight.Medium,
                            color = interpolateColor(
                                argbEvaluator,
                                inactiveColor,
                                activeColor,
                                inactiveColor,
                                state.getOffsetDistanceInPages(index).coerceIn(-1f, 1f)
                            )
                        )
                    )
                }
            }
        }

    }

}
