/*
 * Records one indirect pointer's current and previous sample, with positions packed into Long
 * values, plus a consumed flag that only consume sets and nothing clears.
 */
package indirect.input

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2

/**
 * Unpacks a Long holding two floats into an Offset, using the first float as x and the second as
 * y, for toString.
 */
private fun Long.toPosition() = Offset(unpackFloat1(this), unpackFloat2(this))

class IndirectPointerInputChange(
    val pointerId: Long,
    val uptimeMillis: Long,
    val position: Long,
    val pressed: Boolean,
    val pressure: Float,
    val previousUptimeMillis: Long,
    val previousPosition: Long,
    val previousPressed: Boolean
) {
    var isConsumed: Boolean = false
        private set

    /**
     * Consume this change. After this is called, [isConsumed] will be true.
     */
    fun consume() {
        isConsumed = true
    }

    // Prints positions unpacked as Offsets and the id wrapped as PointerId rather than as raw Long
    // values.
    override fun toString(): String =
        "IndirectPointerInputChange(" +
            "id=${PointerId(pointerId)}, " +
            "uptimeMillis=$uptimeMillis, " +
            "position=${position.toPosition()}, " +
            "pressed=$pressed, " +
            "pressure=$pressure, " +
            "previousUptimeMillis=$previousUptimeMillis, " +
            "previousPosition=${previousPosition.toPosition()}, " +
            "previousPressed=$previousPressed, " +
            "isConsumed=$isConsumed" +
            ")"
}
