/*
 * Wraps an Android Drawable as a Compose Painter that follows the composition lifecycle. Once the
 * painter is remembered, the drawable reports invalidations and scheduled frames through an inner
 * callback. Each invalidation bumps a state counter that onDraw reads, which makes Compose draw
 * again, and it also refreshes the intrinsic size state. Alpha, color filter and layout direction
 * from Compose go straight onto the drawable. Forgetting or abandoning the painter stops any
 * animation, hides the drawable and detaches the callback.
 */
package app.painter

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

internal class DrawablePainter(
    val drawable: Drawable
) : Painter(), RememberObserver {

    /**
     * Its value has no meaning beyond changing: onDraw reads it and the callback increments it, so
     * each drawable invalidation leads to a new draw pass.
     */
    private val invalidateCount = mutableStateOf(0)
    /**
     * Kept as state so that a size re-read during invalidation reaches whatever reads
     * intrinsicSize.
     */
    private val intrinsicSizeState = mutableStateOf(DrawableUtils.getIntrinsicSize(drawable))

    init {

        // Initial bounds are set only when both intrinsic dimensions are non-negative, since -1
        // means no intrinsic size; onDraw sets bounds before every draw in any case.
        if (drawable.intrinsicWidth in 0..Int.MAX_VALUE && drawable.intrinsicHeight in 0..Int.MAX_VALUE) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override val intrinsicSize: Size get() = intrinsicSizeState.value

    override fun applyAlpha(alpha: Float): Boolean {
        // Maps 0..1 to 0..255: for example, 0.5 gives 127.5, which rounds to 128, and out-of-range
        // 1.2 gives 306, which is clamped to 255. Returning true tells Painter that the alpha was
        // applied here.
        drawable.alpha = (alpha * 0xFF).roundToInt().coerceIn(0, 0xFF)
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        return true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean {
        // Returns whatever the drawable reports for the direction change.
        return drawable.setLayoutDirection(
            when (layoutDirection) {
                LayoutDirection.Ltr -> android.util.LayoutDirection.LTR
                LayoutDirection.Rtl -> android.util.LayoutDirection.RTL
            }
        )
    }

    private val callback by lazy { DrawableCallback() }

    override fun onRemembered() {
        // The callback is attached before the drawable is made visible and started, so the first
        // invalidations and frame schedules reach this painter.
        drawable.callback = callback
        drawable.setVisible(true, true)
        if (drawable is Animatable) {
            drawable.start()
        }
    }

    override fun onForgotten() {
        onAbandoned()
    }

    override fun onAbandoned() {
        if (drawable is Animatable) {
            drawable.stop()
        }
        drawable.setVisible(false, false)
        drawable.callback = null
    }

    override fun DrawScope.onDraw() {
        drawIntoCanvas { canvas ->
            // Read the state so that invalidations trigger a redraw
            invalidateCount.value
            // Bounds follow the current draw size on every pass, rounded: 100.4 x 49.6 becomes 100
            // x 50.
            drawable.setBounds(0, 0, this.size.width.roundToInt(), this.size.height.roundToInt())
            // The finally block restores the canvas even if draw throws.
            try {
                canvas.save()
                drawable.draw(canvas.nativeCanvas)
            } finally {
                canvas.restore()
            }
        }
    }

    private inner class DrawableCallback : Drawable.Callback {
        override fun invalidateDrawable(d: Drawable) {
            // Incrementing the counter read in onDraw requests a redraw, and the size is re-read
            // so that intrinsicSize tracks the drawable's current dimensions.
            invalidateCount.value++
            intrinsicSizeState.value = DrawableUtils.getIntrinsicSize(drawable)
        }

        override fun scheduleDrawable(d: Drawable, what: Runnable, time: Long) {
            // Drawable frame times use the uptime clock, which is the base Handler.postAtTime
            // expects, so the runnable runs on the main thread at that time.
            DrawableUtils.getMainHandler().postAtTime(what, time)
        }

        override fun unscheduleDrawable(d: Drawable, what: Runnable) {
            // Removes every pending post of this runnable from the main handler.
            DrawableUtils.getMainHandler().removeCallbacks(what)
        }
    }
}
