package app.billing.product

/** How a Play subscription purchase ended. */
sealed interface PurchaseResult {
    data object Success : PurchaseResult
    data object Cancelled : PurchaseResult
    data object ConfirmFailed : PurchaseResult
    data class Error(val e: Throwable) : PurchaseResult
}

/** What the product page tells its screen once a purchase went through. */
sealed interface SubscribeEvent {
    data object PaymentSuccess : SubscribeEvent
}
