/*
 * Shows a string as a centered row of single-character Text cells, each wrapped in its own
 * AnimatedContent, so when the character at a position changes the old one slides up and out while
 * the new one slides up in. Each cell's transition is delayed in proportion to its index, which
 * staggers the motion across the row. AnimatedNumberTextFull takes a caller-given color and uses
 * slower timing, while AnimatedNumberTextCompact uses the theme text color and faster timing.
 * Under RTL the string is reversed first, so index 0 maps to the rightmost cell.
 */
package app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import ui.theme.LocalAppColors

/**
 * Cells are keyed by position, so a cell animates only when the character at its own index
 * changes; cells added when the text grows appear directly at their first state.
 */
@Composable
fun AnimatedNumberTextFull(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 24.sp,
    color: Color = Color.Black,
    fontWeight: FontWeight = FontWeight.Bold,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // Reverse the input for RTL so the absolute right side is animated first.
        val displayText = if (isRtl) text.reversed() else text

        displayText.forEachIndexed { index, char ->
            // Use the pure logical index (0, 1, 2...) directly, no RTL math needed.
            AnimatedContent(
                targetState = char,
                transitionSpec = { slowSlideFadeIn(index) }, // Pass the index in
                content = { aniChar -> drawCharWithColors(color, fontSize, fontWeight, aniChar) }
            )
        }
    }
}

@Composable
fun AnimatedNumberTextCompact(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 24.sp,
    fontWeight: FontWeight = FontWeight.Bold,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // Reversing under RTL pairs with the Row's right-to-left placement: the text still reads
        // in its original order left to right, but index 0 is the rightmost cell, so the stagger
        // starts there.
        val displayText = if (isRtl) text.reversed() else text

        displayText.forEachIndexed { index, char ->
            AnimatedContent(
                targetState = char,
                modifier = Modifier,
                transitionSpec = { fastSlideFadeIn(index) },
                content = { aniChar -> drawCharWithThemeColor(fontSize, fontWeight, aniChar) }
            )
        }
    }
}

private fun AnimatedContentTransitionScope<Char>.slowSlideFadeIn(index: Int): ContentTransform {
    val slideDirection = SlideDirection.Up
    // The delay grows by 80 ms per position, so index 3 waits 240 ms and finishes at 740 ms.
    val delayMs = index * 80

    // The incoming character only slides up from below, while the outgoing one fades and slides up
    // at the same time, all on the same 500 ms tween.
    return (slideIntoContainer(
        slideDirection, animationSpec = tween(500, delayMs)
    ) togetherWith
            (fadeOut(
                animationSpec = tween(500, delayMs)
            ) + slideOutOfContainer(
                slideDirection, animationSpec = tween(500, delayMs)
            )))
}

private fun AnimatedContentTransitionScope<Char>.fastSlideFadeIn(index: Int): ContentTransform {
    val slideDirection = SlideDirection.Up
    // Same shape as the slow variant but with a 50 ms step and a 350 ms duration, so index 3
    // starts at 150 ms and ends at 500 ms.
    val delayMs = index * 50

    return (slideIntoContainer(
        slideDirection, animationSpec = tween(350, delayMs)
    ) togetherWith
            (fadeOut(
                animationSpec = tween(350, delayMs)
            ) + slideOutOfContainer(
                slideDirection, animationSpec = tween(350, delayMs)
            )))
}

@Composable
private fun AnimatedContentScope.drawCharWithThemeColor(
    fontSize: TextUnit,
    fontWeight: FontWeight,
    char: Char
) {
    // The color comes from LocalAppColors, so it follows the current theme rather than a
    // parameter.
    Text(
        text = char.toString(),
        color = LocalAppColors.current.textColor,
        fontSize = fontSize,
        fontWeight = fontWeight,
    )
}

@Composable
fun AnimatedContentScope.drawCharWithColors(
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    char: Char
) {
    Text(
        text = char.toString(),
        color = color,  // Use the parameter
        fontSize = fontSize,
        fontWeight = fontWeight
    )
}
