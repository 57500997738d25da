package indirect.input

/** Primary axis of directional motion on a touch navigation device. */
@kotlin.jvm.JvmInline
value class IndirectPointerEventPrimaryDirectionalMotionAxis(internal val value: Int) {
    companion object {
        /**
         * Returned when there is no device, no axis range, or no dominant axis.
         */
        val Unspecified = IndirectPointerEventPrimaryDirectionalMotionAxis(0)

        /** Horizontal axis. */
        val Horizontal = IndirectPointerEventPrimaryDirectionalMotionAxis(1)

        /** Vertical axis. */
        val Vertical = IndirectPointerEventPrimaryDirectionalMotionAxis(2)
    }
}
