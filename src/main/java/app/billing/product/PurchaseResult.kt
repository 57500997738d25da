package app.billing.product

/** How a Play subscription purchase ended. */
sealed interface PurchaseResult {
    data object Success : PurchaseResult
    data object Cancelled : PurchaseResult
    data object ConfirmFailed : PurchaseResult
    data class Error(val e: Throwable) : PurchaseResult
}

