/*
 * Tracks a collapsing offset in the range maxOffset..0 and lets a nested-scroll child drive it.
 * Upward scrolls shrink the offset before the child scrolls. Downward leftovers grow it back after
 * the child has scrolled. Leftover fling velocity is passed to fling. Both values are Compose
 * state, so readers recompose when they change.
 */
package app.ui.components

import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

class ScrollOffsetState(
    offset: Float = 0f,
    maxOffset: Float = 0f,
    val decay: DecayAnimationSpec<Float>
) {
    private val offsetState: MutableState<Float> = mutableStateOf(offset)
    private val maxOffsetState = mutableStateOf(maxOffset)

    val offset by offsetState
    val maxOffset by maxOffsetState

    val flingConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Example: with offset -50, maxOffset -100 and available.y -80, the offset clamps to
            // -100. Only -50 is reported as consumed, and the child receives the remaining -30.
            if (available.y <= 0) {
                val prevOffset = offset
                updateOffset(offset + available.y)
                val consumed = Offset(0f, offset - prevOffset)
                return if (prevOffset == offset) Offset.Zero else consumed
            }
            return Offset.Zero
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            // A downward drag the child left unconsumed expands the offset back toward 0. A zero
            // leftover changes nothing.
            if (consumed.y >= 0 && available.y >= 0) {
                if (available.y > 0) {
                    val prevOffset = offset
                    updateOffset(offset + available.y)
                    return Offset(0f, offset - prevOffset)
                } else {
                    return Offset.Zero
                }
            } else {
                // Otherwise the amount the child consumed is applied to the offset as well, and
                // only the change actually made is reported.
                val prevOffset = offset
                updateOffset(offset + consumed.y)
                return Offset(0f, offset - prevOffset)
            }
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            return super.onPreFling(available)
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            val velocity = super.onPostFling(consumed, available)
            // The result adds whatever fling returns for the leftover vertical velocity to the
            // default post-fling result.
            return velocity + fling(this@ScrollOffsetState, available.y, decay)
        }

    }

    /**
     * delta is used as the new absolute offset, not as a change, and it is clamped to
     * maxOffset..0. coerceIn throws if maxOffset is above 0, so maxOffset must be 0 or negative.
     */
    fun updateOffset(delta: Float) {
        offsetState.value = delta.coerceIn(maxOffset, 0f)
    }

    fun setMaxOffset(value: Float) {
        maxOffsetState.value = value
    }

    companion object {

        /**
         * Only the offset and maxOffset are saved. decay cannot be stored, so it must be passed in
         * again when the state is restored.
         */
        fun saver(decay: DecayAnimationSpec<Float>): Saver<ScrollOffsetState, Any> =
            listSaver(
                save = { scrollOffsetState ->
                    listOf(
                        scrollOffsetState.offset,
                        scrollOffsetState.maxOffsetState.value
                    )
                },
                restore = { restore ->
                    ScrollOffsetState(
                        restore[0],
                        restore[1],
                        decay
                    )
                }
            )
    }
}
