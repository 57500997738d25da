/*
 * Pairs an Android MotionEvent with its pointer changes, action type and pointer count; an empty
 * change list throws IllegalArgumentException.
 */
package indirect.input

import android.view.MotionEvent

class AndroidIndirectPointerEvent(
    override val changes: List<IndirectPointerInputChange>,
    val type: Int,
    override val pointerCount: Int,
    val motionEvent: MotionEvent
) : IndirectPointerEvent {
    init {
        if (changes.isEmpty()) {
            throw IllegalArgumentException("changes cannot be empty")
        }
    }
}
