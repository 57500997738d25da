/*
 * A layout node that gives the tab indicator the selected tab's width and offset and animates both
 * when the selection moves. The setters only change fields. On each pass, measure reads the tab
 * positions, starts animations through animateTowards on the node's coroutineScope, and sizes and
 * places the child with their current values. The first non-empty pass fixes the initial width and
 * offset, and each Animatable starts from them when it is created.
 */
package app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.launch

/**
 * The node of [TabIndicatorModifier]: sizes the indicator to the selected tab (or to its content
 * when [useContentWidth]) and slides it there, animating offset and width from the first position
 * it was measured at.
 */
class TabIndicatorModifier2(
    private var tabPositions: State<List<TabPosition>>,
    private var selectedIndex: Int,
    private var useContentWidth: Boolean
) : Modifier.Node(), LayoutModifierNode {

    /**
     * Stays null until the offset first moves away from its initial value. While it is null,
     * measure uses the target directly.
     */
    private var offsetAnimatable: Animatable<Dp, AnimationVector1D>? = null
    private var widthAnimatable: Animatable<Dp, AnimationVector1D>? = null
    /**
     * Set once and never reset, so the first animation of each value starts from where the
     * indicator was first drawn.
     */
    private var initialOffset: Dp? = null
    private var initialWidth: Dp? = null

    fun setTabPositions(state: State<List<TabPosition>>) {
        tabPositions = state
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun setUseContentWidth(value: Boolean) {
        useContentWidth = value
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val positions = tabPositions.value
        // With no tab positions there is nothing to size: measure reports 0×0 and places nothing,
        // and the initial values stay unset so the first real pass sets them.
        if (positions.isEmpty()) {
            return layout(0, 0) {}
        }
        // selectedIndex must be a valid index into positions; an index out of range throws.
        val position = positions[selectedIndex]
        // Example: a tab at left 40dp, 100dp wide with 60dp of content, gives width 60dp with
        // content width, and below, offset 40 + (100 − 60) / 2 = 60dp.
        val targetWidth = if (useContentWidth) position.contentWidth else position.width
        if (initialWidth == null) initialWidth = targetWidth
        widthAnimatable = animateTowards(widthAnimatable, initialWidth!!, targetWidth)
        // With the content width the indicator is centred in the tab.
        val targetOffset = if (useContentWidth) position.left + (position.width - position.contentWidth) / 2 else position.left
        if (initialOffset == null) initialOffset = targetOffset
        offsetAnimatable = animateTowards(offsetAnimatable, initialOffset!!, targetOffset)
        // Animatable.value is snapshot state, so reading it here remeasures the node on every
        // animation frame until the target is reached.
        val offset = offsetAnimatable?.value ?: targetOffset
        val width = (widthAnimatable?.value ?: targetWidth).roundToPx()
        // Min and max width are both pinned to the animated width, which forces the child to
        // exactly that width while the height limits pass through unchanged.
        val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
        return layout(placeable.width, placeable.height) {
            placeable.place(offset.roundToPx(), 0)
        }
    }

    /**
     * Once a first value has been measured, later targets are animated to, starting from [start].
     */
    private fun animateTowards(
        animatable: Animatable<Dp, AnimationVector1D>?,
        start: Dp,
        target: Dp
    ): Animatable<Dp, AnimationVector1D>? {
        // Returning null keeps the value static, so no coroutine is launched while the target
        // still equals the first measured value.
        if (animatable == null && start == target) return null
        val anim = animatable ?: Animatable(start, Dp.VectorConverter)
        // Only a new target launches an animation, so repeated passes toward the same target do
        // not restart it. A new animateTo interrupts a running one and continues from the current
        // value.
        if (anim.targetValue != target) {
            coroutineScope.launch { anim.animateTo(target, IndicatorSpec) }
        }
        return anim
    }

    private companion object {
        /**
         * A 250ms FastOutSlowIn tween shared by width and offset, so both move together.
         */
        val IndicatorSpec = tween<Dp>(durationMillis = 250, easing = FastOutSlowInEasing)
    }
}
