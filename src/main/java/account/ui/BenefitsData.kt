/*
 * Models the benefits data phases; only Loaded carries active and pending permission lists.
 */
package account.ui

sealed interface BenefitsData {
    object Idle : BenefitsData

    object Empty : BenefitsData

    object Loading : BenefitsData

    class Loaded(
        val activePermissions: List<Any>,
        val pendingPermissions: List<Any>,
    ) : BenefitsData
}
