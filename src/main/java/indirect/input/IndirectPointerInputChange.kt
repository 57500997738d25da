package indirect.input

import geometry.toPosition
import imagetovideo.ImageToVideoViewModel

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
    /**
     * Consumption only goes one way. Only consume sets this flag, and nothing resets it.
     */
    var isConsumed: Boolean = false
        private set

    /**
     * Consume this change. After this is called, [isConsumed] will be true.
     */
    fun consume() {
        isConsumed = true
    }

    /**
     * Both positions are stored as packed Long values and shown through toPosition.
     */
    override fun toString(): String =
        "IndirectPointerInputChange(" +
            "id=${ImageToVideoViewModel.d(pointerId)}, " +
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
