/*
 * Holds Compose modifier helpers: a conditional border, a callback when focus is lost, click
 * handling without ripple, clearing focus on tap, and a fading vertical scrollbar. The scrollbar
 * keeps a saveable Boolean flag and an animated alpha, and the draw step reads both on every
 * frame.
 */
package app.image2

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws the content first and then the thumb on top, along the right edge, using the animated
 * alpha.
 */
private fun drawScrollbar(state: ScrollState, thickness: Dp, showAnimScrolling: MutableState<Boolean>, alpha: State<Float>, drawscope: ContentDrawScope) {
    with(drawscope) {
        drawContent()
        // The thumb keeps drawing while the fade-out alpha is still above zero, so hiding is
        // animated and does not vanish at once.
        val showScrollbar = readScrollbarVisible(showAnimScrolling) || state.isScrollInProgress || (readAlpha(alpha) > 0.0f)
        // 内容总高度 = 可滚动距离 + 可视区域高度
        val outerHeight = state.maxValue + size.height
        //需要绘制滚动条 并且可视区域的高度小于内部容器的高度 意味着有可以滚动的内容
        if (showScrollbar && outerHeight > size.height) {
            // maxValue is zero when nothing scrolls, but then outerHeight equals the height and
            // this branch is skipped, so the division never runs. Example: maxValue 600 and height
            // 400 give outerHeight 1000, thumbHeight 400/2.5 = 160, and at value 300 the ratio is
            // 0.5, so the offset is (400-160)*0.5 = 120.
            val scrollRatio = state.value.toFloat() / state.maxValue
            val thumbHeight = size.height / (outerHeight / size.height)
            val thumbOffsetY = (size.height - thumbHeight) * scrollRatio
            val thicknessPx = thickness.toPx()
            val color = Color(4292401368)
            val points = Offset(size.width - thicknessPx, thumbOffsetY)
            val sizeScroll = Size(thicknessPx, thumbHeight)
            drawRoundRect(
                color = color,
                topLeft = points,
                size = sizeScroll,
                cornerRadius = CornerRadius(thicknessPx, thicknessPx),
                alpha = readAlpha(alpha)
            )
        }
    }
}

/**
 * Adds the border only while isAnimRun is true. Otherwise the modifier comes back unchanged.
 */
fun Modifier.statusBorder(isAnimRun: Boolean, width: Dp, shape: androidx.compose.foundation.shape.RoundedCornerShape, brush: Brush) = composed {
    var localModider: Modifier = this
    if (isAnimRun) {
        localModider = localModider.border(width, brush, shape)
    }
    localModider
}

private fun createFocusState() = mutableStateOf(false)
private fun readFocusState(state: MutableState<Boolean>) = state.value
private fun writeFocusState(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}
/**
 * block runs only when focus goes from focused to unfocused. The flag starts false, so a first
 * event that is already unfocused does not fire it. The flag is saveable, so it survives
 * recreation.
 */
fun Modifier.whenLoseFocus(block: () -> Unit) = composed {
    val focusState = rememberSaveable(Unit) { createFocusState() }
    onFocusChanged {
        if (readFocusState(focusState) && !it.isFocused) {
            block.invoke()
        }
        writeFocusState(focusState, it.isFocused)
    }
}
private fun createVisibleState() = mutableStateOf(true)
private fun readScrollbarVisible(state: MutableState<Boolean>) = state.value
private fun writeScrollbarVisible(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

private fun readAlpha(state: State<Float>) = state.value

/**
 * Uses an empty handler and no indication, so the element takes taps without any visual feedback.
 */
fun Modifier.interceptClick() = composed {
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {

    }
}

/**
 * Has no ripple or indication. When enable is false, onClick is not called.
 */
fun Modifier.clickable(enable: Boolean = true, onClick: () -> Unit) =
    this.clickable(interactionSource = null, indication = null, enabled = enable, onClick = onClick)

@SuppressLint("ModifierFactoryExtensionFunction")
fun Modifier.simpleVerticalScrollbar(
    state: ScrollState,
    thickness: Dp = 4.dp
) = composed {
    // Despite its name, this is the Boolean visibility flag. It starts true, so the bar shows
    // until the first scroll ends.
    val alpha: MutableState<Boolean> = rememberSaveable { createVisibleState() }
    val targetAlpha = if (state.isScrollInProgress || readScrollbarVisible(alpha)) 1.0f else 0.0f
    // Showing fades in over 150 ms, and hiding fades out over 500 ms.
    val delay = if (state.isScrollInProgress || readScrollbarVisible(alpha)) 150 else 500
    LaunchedEffect(Unit) {
        // Keeping the previous value means the flag clears only on a change from scrolling to not
        // scrolling, not on the first emission.
        var wasScrolling = state.isScrollInProgress
        snapshotFlow {
            state.isScrollInProgress
        }.collect {
            // 滚动结束后隐藏滚动条
            if (wasScrolling && !it && readScrollbarVisible(alpha)) {
                // Nothing here sets the flag true again. After this, visibility follows
                // isScrollInProgress alone.
                writeScrollbarVisible(alpha, false)
            }
            wasScrolling = it
        }
    }
    val alpahValue = animateFloatAsState(
        targetValue = targetAlpha,
        animationSpec = tween(durationMillis = delay),
        label = "scroll bar alpha animation",
    )
    drawWithContent {
        drawScrollbar(state, thickness, alpha, alpahValue, this)
    }
}

/**
 * A tap anywhere on this element clears the current focus. That change reaches onFocusChanged
 * handlers such as whenLoseFocus.
 */
fun Modifier.clickOutsizeLoseFocus() = composed {
    val clickOutsideFocusManager = LocalFocusManager.current
    pointerInput(Unit) {
        detectTapGestures(onTap = {
            clickOutsideFocusManager.clearFocus()
        })
    }
}
