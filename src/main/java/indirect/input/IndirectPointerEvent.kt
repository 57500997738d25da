package indirect.input

/**
 * An event from an indirect pointing device: its changes, first one primary.
 */
interface IndirectPointerEvent {
    val changes: List<IndirectPointerInputChange>
    val pointerCount: Int
}
