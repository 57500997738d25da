/*
 * Draws recent amplitude samples as vertical bars centred on the midline of an 80 dp Canvas,
 * right-aligned so the newest sample sits at the right edge. Samples are trimmed twice: first to
 * maxBars, then to the number of 16-pixel slots that fit the canvas width.
 */
package app.audio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ui.theme.AppTheme

@Composable
fun RecordingWaveformView(
    amplitudes: List<Float>,
    modifier: Modifier = Modifier,
    maxBars: Int = 100,
    barColor: Color = AppTheme.colors.bodyText,
    backgroundColor: Color = AppTheme.colors.backgroundWidget
) {
    // 限制柱状图数量
    val displayAmplitudes = remember(amplitudes, maxBars) {
        // This trim is cached by remember and reruns only when amplitudes or maxBars change.
        if (amplitudes.size > maxBars) {
            // Keeps the last maxBars entries and drops the older ones.
            amplitudes.takeLast(maxBars)
        } else {
            amplitudes
        }
    }

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(80.dp)
    ) {
        val width = size.width
        val height = size.height
        val centerY = height / 2

        // 绘制背景
        drawRect(color = backgroundColor)

        // 计算柱状图参数
        val barWidth = 4f
        val barSpacing = 12f
        val totalBarWidth = barWidth + barSpacing
        val maxBarHeight = centerY - 10f

        // 按画布宽度限制可见柱数
        val maxVisibleBars = (width / totalBarWidth).toInt()
        // For example, a 400-pixel-wide canvas gives 400 / 16 = 25 slots, so only the newest 25
        // samples are drawn.
        val visibleAmplitudes = if (displayAmplitudes.size > maxVisibleBars) {
            displayAmplitudes.takeLast(maxVisibleBars)
        } else {
            displayAmplitudes
        }
        // The span leaves out the trailing gap: 25 bars span 25 × 16 − 12 = 388, so startX is 12
        // and the last stroke ends at 400.
        val startX = width - (visibleAmplitudes.size * totalBarWidth - barSpacing)

        // 绘制柱状图
        visibleAmplitudes.forEachIndexed { index, amplitude ->
            val barHeight = maxOf(4f, amplitude.coerceIn(0f, 1f) * maxBarHeight)
            // Lines are centred on x, so the half-width offset puts each bar's left edge at its
            // slot start.
            val x = startX + index * totalBarWidth + barWidth / 2
            // Each bar extends barHeight above and below centre; amplitudes are clamped to 0..1
            // and floored at 4 pixels, so silent samples stay visible.
            val topY = centerY - barHeight
            val bottomY = centerY + barHeight

            drawLine(
                color = barColor,
                start = Offset(x, topY),
                end = Offset(x, bottomY),
                strokeWidth = barWidth
            )
        }
    }
}
