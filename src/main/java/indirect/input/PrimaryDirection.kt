package indirect.input

/**
 * Type of an indirect pointer event, mapped from the [android.view.MotionEvent] action.
 */
@kotlin.jvm.JvmInline
value class PrimaryDirection(internal val type: Int) {
    /**
     * Only down, up and move are mapped. Every other action becomes Default.
     */
    companion object {
        /** Any action that is not mapped to another type */
        val Default = PrimaryDirection(0)

        /** Pointer down */
        val Primary = PrimaryDirection(1)

        /** Pointer up */
        val Secondary = PrimaryDirection(2)

        /** Pointer move */
        val Other = PrimaryDirection(3)
    }
}
