package windowmetrics

import android.graphics.Rect
import androidx.window.core.Bounds

/**
 * Holds the bounds and the density of a window.
 */
class WindowMetrics(
    _bounds: Bounds,
    val density: Float
) {

    /**
     * Wraps the Rect in Bounds, so both constructors store bounds the same way.
     */
    constructor(bounds: Rect, density: Float) : this(Bounds(bounds), density)

    @JvmField
    val bounds: Bounds = _bounds

    /**
     * Returns the bounds of the window in pixels.
     */
    fun getBounds(): Rect = bounds.toRect()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match instead of `is`, so a subclass instance never equals a WindowMetrics.
        if (other?.javaClass != WindowMetrics::class.java) {
            return false
        }
        val castedThat = other as WindowMetrics
        return bounds == castedThat.bounds &&
                density == castedThat.density
    }

    override fun hashCode(): Int {
        var h = bounds.hashCode()
        // Uses the same two fields as equals, so equal metrics hash alike.
        h = h * 31 + density.hashCode()
        return h
    }

    override fun toString(): String {
        return "WindowMetrics(_bounds=" + bounds +
                ", density=" + density +
                ")"
    }
}
