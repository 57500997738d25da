/*
 * Benefits screen state, starting Empty with no cancel or purchase running.
 */
package account.ui

data class BenefitsUIState(
    val data: BenefitsData = BenefitsData.Empty,
    val cancel: BenefitsPermissionCancel = BenefitsPermissionCancel(),
    val purchaseLoading: Boolean = false,
)
