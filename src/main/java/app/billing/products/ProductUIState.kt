package app.billing.products

/**
 * Starts at UpgradeState.Init with purchaseLoading off.
 */
data class ProductUIState(
    val skuState: UpgradeState = UpgradeState.Init,
    val purchaseLoading: Boolean = false
)
