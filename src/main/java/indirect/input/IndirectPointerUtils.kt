/*
 * Maps MotionEvent actions to PrimaryDirection, unwraps the MotionEvent behind an
 * IndirectPointerEvent, and uses the device's X and Y motion ranges to decide whether a touch
 * navigation pad is mainly horizontal or vertical.
 */
package indirect.input

import android.view.InputDevice
import android.view.MotionEvent

internal fun toPrimaryDirection(type: Int): PrimaryDirection {
    return when (type) {
        // Single-pointer and extra-pointer downs both map to Primary and ups to Secondary; any
        // other value, such as cancel, falls to Default.
        MotionEvent.ACTION_DOWN -> PrimaryDirection.Primary
        MotionEvent.ACTION_UP -> PrimaryDirection.Secondary
        MotionEvent.ACTION_MOVE -> PrimaryDirection.Other
        MotionEvent.ACTION_POINTER_DOWN -> PrimaryDirection.Primary
        MotionEvent.ACTION_POINTER_UP -> PrimaryDirection.Secondary
        else -> PrimaryDirection.Default
    }
}

internal fun toMotionEvent(event: IndirectPointerEvent): MotionEvent {
    // Any other IndirectPointerEvent implementation throws ClassCastException here.
    return (event as AndroidIndirectPointerEvent).motionEvent
}

internal fun resolvePrimaryDirectionalAxis(event: MotionEvent): IndirectPointerEventPrimaryDirectionalMotionAxis {
    require(event.isFromSource(InputDevice.SOURCE_TOUCH_NAVIGATION)) {
        "MotionEvent must be a touch navigation source"
    }
    val device = event.device ?: return IndirectPointerEventPrimaryDirectionalMotionAxis.Unspecified
    val horizontal = device.getMotionRange(MotionEvent.AXIS_X)
    val vertical = device.getMotionRange(MotionEvent.AXIS_Y)

    // When the device reports only one axis, that axis is primary.
    if (horizontal != null && vertical == null) {
        return IndirectPointerEventPrimaryDirectionalMotionAxis.Horizontal
    }
    if (vertical != null && horizontal == null) {
        return IndirectPointerEventPrimaryDirectionalMotionAxis.Vertical
    }
    val range = if (horizontal != null && vertical != null) {
        // Minimum ratio between the two axis ranges for one axis to count as primary.
        val ratio = 5.0f

        val touchpadWidth = horizontal.range
        val touchpadHeight = vertical.range
        // One axis is primary only if its range is at least five times the other's: 1000 by 100
        // gives 10, so Horizontal; 400 by 100 gives 4, so Unspecified. A zero range on the shorter
        // axis makes the longer one primary.
        if (
            touchpadWidth > touchpadHeight &&
            (touchpadHeight == 0.0f || touchpadWidth / touchpadHeight >= ratio)
        ) {
            return IndirectPointerEventPrimaryDirectionalMotionAxis.Horizontal
        }
        if (
            touchpadHeight > touchpadWidth &&
            (touchpadWidth == 0.0f || touchpadHeight / touchpadWidth >= ratio)
        ) {
            return IndirectPointerEventPrimaryDirectionalMotionAxis.Vertical
        }
        IndirectPointerEventPrimaryDirectionalMotionAxis.Unspecified
    } else {
        IndirectPointerEventPrimaryDirectionalMotionAxis.Unspecified
    }
    return range
}
