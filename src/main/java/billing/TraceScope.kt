package billing

/** How a purchase on the product page ended, as the page shows it. */
sealed interface TraceScope {
    data object Success : TraceScope
    data object Canceled : TraceScope
    data object Pending : TraceScope
    data class Error(val error: Throwable) : TraceScope
}
