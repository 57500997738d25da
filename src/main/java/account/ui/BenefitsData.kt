package account.ui

/**
 * Benefits list states; Loaded keeps valid and invalid entries apart.
 */
sealed interface BenefitsData {
    object Idle : BenefitsData

    object Empty : BenefitsData

    object Loading : BenefitsData

    class Loaded(
        val validData: List<Any>,
        val invalidData: List<Any>,
    ) : BenefitsData
}
