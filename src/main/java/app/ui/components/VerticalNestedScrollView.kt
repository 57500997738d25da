/*
 * Lays out two composable blocks one after another along a scroll axis and shifts both by one
 * offset held in ScrollOffsetState, so scrolling first moves the first block out of view and then
 * brings in the second. Drag deltas pass through scrollBy into the state, and the state's
 * flingConnection is attached for nested scroll. On each layout pass the measure policy places the
 * children at the current offset and sends the maximum offset back to the state. fling moves the
 * same offset with a decay animation and returns the velocity it could not use.
 */
package app.ui.components

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun NestedScrollView(
    state: ScrollOffsetState,
    orientation: Orientation,
    firstScrollContent: @Composable () -> Unit,
    secondScrollContent: @Composable () -> Unit,
    spacing: Dp,
    modifier: Modifier = Modifier
) {
    // состояние прокрутки, сдвигающее смещение на полученную дельту
    val scrollableState = rememberScrollableState {
        // The returned value is what scrollable treats as consumed, so any part of the delta the
        // state does not apply is left to other handlers.
        scrollBy(state, it)
    }

    // модификатор прокрутки для Layout
    val scrollableModifier = modifier
        .scrollable(
            state = scrollableState,
            orientation = orientation
        )
        // обработчик потока событий для анимации накоплении скорости,
        // когда пользователь бросает экран
        .nestedScroll(state.flingConnection)

    // логика позиционирования
    val measurePolicy = remember(orientation, state, spacing) {
        // The policy is rebuilt only when orientation, state or spacing change.
        MeasurePolicy { measurables, constraints ->
            when (orientation) {
                Orientation.Vertical -> {
                    // тут layout - позволяет расположить элементы
                    layout(constraints.maxWidth, constraints.maxHeight) {
                        // Unbounded height lets the first block keep its full natural height, so
                        // it can be taller than the container and scroll away. measurables[0] and
                        // [1] are the two Boxes in the order they are declared in Layout.
                        val firstScrollViewMeasurable = measurables[0].measure(
                            constraints.copy(
                                minHeight = 0,
                                maxHeight = Constraints.Infinity,
                            )
                        )
                        firstScrollViewMeasurable.place(0, state.offset.roundToInt())
                        // Example: first block 300px high and spacing 32px give a max offset of
                        // -268. A first block shorter than the spacing gives a positive value,
                        // which is capped to 0, so no scrolling happens.
                        state.setMaxOffset((-firstScrollViewMeasurable.height + spacing.toPx()).coerceAtMost(0f))

                        // With the numbers above and the offset at -268, the second block starts
                        // at y = 32. Limiting its height to the container height minus 32 makes it
                        // end exactly at the bottom edge.
                        val secondScrollViewMeasurable = measurables[1].measure(
                            constraints.copy(
                                maxHeight = constraints.maxHeight - spacing.roundToPx()
                            )
                        )
                        secondScrollViewMeasurable.place(
                            x = 0,
                            y = state.offset.roundToInt() + firstScrollViewMeasurable.height
                        )
                    }
                }

                Orientation.Horizontal -> {
                    layout(constraints.maxWidth, constraints.maxHeight) {
                        // Unbounded width keeps the first block at its full width.
                        val firstScrollViewMeasurable = measurables[0].measure(
                            constraints.copy(
                                maxWidth = Constraints.Infinity
                            )
                        )
                        firstScrollViewMeasurable.place(state.offset.roundToInt(), 0)
                        // Unlike the vertical case, spacing is not used here, so the second block
                        // can slide all the way to x = 0.
                        state.setMaxOffset(-firstScrollViewMeasurable.width.toFloat())

                        val secondScrollViewMeasurable = measurables[1].measure(
                            constraints.copy(
                                maxWidth = constraints.maxWidth
                            )
                        )
                        secondScrollViewMeasurable.place(
                            x = firstScrollViewMeasurable.width + state.offset.roundToInt(),
                            y = 0,
                        )
                    }
                }
            }
        }
    }

    // The order of the two Boxes fixes their indices in the measure policy.
    Layout(
        content = {
            Box(contentAlignment = Alignment.Center) {
                firstScrollContent()
            }
            Box(contentAlignment = Alignment.Center) {
                secondScrollContent()
            }
        },
        modifier = scrollableModifier,
        measurePolicy = measurePolicy
    )
}

/**
 * Вызывается каждый раз при перемещении элемента
 */
private fun scrollBy(state: ScrollOffsetState, delta: Float): Float {
    // The result is the offset after the update minus the offset before it. Example: offset -100,
    // delta -50, stored offset -120 gives -20 consumed.
    val oldOffset = state.offset
    state.updateOffset(state.offset + delta)
    // возвращается фактический сдвиг, то есть сколько дельты съели
    return state.offset - oldOffset
}

@Composable
fun VerticalNestedScrollView(
    state: ScrollOffsetState = rememberNestedScrollViewState(),
    modifier: Modifier = Modifier,
    spacing: Dp = 0.dp,
    firstScrollContent: @Composable () -> Unit = {},
    secondScrollContent: @Composable () -> Unit = {}
) {
    NestedScrollView(
        orientation = Orientation.Vertical,
        firstScrollContent = firstScrollContent,
        secondScrollContent = secondScrollContent,
        state = state,
        spacing = spacing,
        modifier = modifier
    )
}

@Composable
fun rememberNestedScrollViewState(
    flingBehavior: DecayAnimationSpec<Float> = rememberSplineBasedDecay()
): ScrollOffsetState {
    // The saver is created once and keeps the first flingBehavior passed in.
    val state : Saver<ScrollOffsetState, *> = remember { ScrollOffsetState.saver(flingBehavior) }

    return rememberSaveable(saver = state) {
        // при повороте экрана, Composable уничтожается и пересоздается и все обнуляется
        // на это, добавляем призабухвение (rememberSaveable)
        createNestedScrollViewState(flingBehavior)
    }
}

/**
 * Создает ScrollOffsetState для использования с NestedScrollView.
 */
fun createNestedScrollViewState(
    flingBehavior: DecayAnimationSpec<Float>,
): ScrollOffsetState {
    return ScrollOffsetState(
        decay = flingBehavior
    )
}

/**
 * единая анимация
 */
suspend fun fling(
    state: ScrollOffsetState,
    initialVelocity: Float,
    flingBehavior: DecayAnimationSpec<Float>?
): Velocity {
    // When no animation runs, the full initial velocity is returned unchanged.
    var velocityLeft = initialVelocity

    // No decay runs without a spec or when the speed has magnitude 1 or less.
    if (flingBehavior != null && abs(initialVelocity) > 1f ) {
        // The animated value starts at 0, and lastValue holds the previous frame's value so each
        // frame applies only its own step.
        var lastValue = 0f
        val initialState = AnimationState(
            initialValue = 0f,
            initialVelocity = initialVelocity
        )

        initialState.animateDecay(flingBehavior) {
            val delta = value - lastValue
            val initialOffset = state.offset
            state.updateOffset(state.offset + delta)
            val consumed = state.offset - initialOffset
            lastValue = value
            velocityLeft = this.velocity
            // Остановить, если уже не можем потреблять скорость
            // float даст +- значение, дополнительно буферная зона
            if (kotlin.math.abs(delta - consumed) > 0.5f) {
                this.cancelAnimation()
            }
        }
    }
    // The leftover velocity is placed on the y axis only and x is zero, whatever the orientation.
    return Velocity.Zero.copy(y = velocityLeft)
}
