/*
 * Measures a vertical stack in two passes. Children tagged AdjustType.Normal keep their natural
 * height, and children tagged AdjustType.Adjust get only the height left over. The first pass
 * measures the Normal children and sums their heights. The second pass measures the Adjust
 * children against that leftover and takes the widest child as the layout width. Placement then
 * walks the children in list order, so the measuring order never changes the drawing order.
 */
package app.home.ui

import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints

// Stacks children vertically: Normal children are measured first, Adjust children get the remaining height.
internal object ColumnMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Zeroing the minimums lets each child pick its own size instead of being stretched to the
        // parent's minimum.
        val unconstrainedSize = constraints.copy(minWidth = 0, minHeight = 0)
        val placeables = arrayOfNulls<Placeable>(measurables.size)
        var summedHeight = 0
        for (i in measurables.indices) {
            val measurable = measurables[i]
            // Children tagged with anything else are never measured. They keep a null slot and add
            // nothing to the width, the height or the placement.
            val isNormal = measurable.layoutId == AdjustType.Normal
            placeables[i] = if (isNormal) {
                val placeable = measurable.measure(unconstrainedSize)
                summedHeight += placeable.height
                placeable
            } else null
        }
        // For example, maxHeight 600 with Normal heights 20 and 88 leaves 492 for Adjust children.
        // If the Normal children already exceed the limit, the leftover clamps to 0 rather than
        // going negative.
        val restConstraints = unconstrainedSize.copy(
            maxHeight = (constraints.maxHeight - summedHeight).coerceAtLeast(0)
        )
        var width = 0
        for (i in measurables.indices) {
            val measurable = measurables[i]
            val placeable = placeables[i]
            val isAdjust = measurable.layoutId == AdjustType.Adjust
            if (isAdjust) {
                val nextPlaceable = measurable.measure(restConstraints)
                summedHeight += nextPlaceable.height
                width = width.coerceAtLeast(nextPlaceable.width)
                placeables[i] = nextPlaceable
            } else {
                width = width.coerceAtLeast(placeable?.width ?: 0)
            }
        }
        // The reported height is the sum of every measured child. Each child is placed at x 0, and
        // placeRelative mirrors the position in right-to-left layouts.
        return layout(width, summedHeight) {
            var yPos = 0
            for (i in placeables.indices) {
                placeables[i]?.placeRelative(0, yPos)
                yPos += placeables[i]?.height ?: 0
            }
        }
    }
}
