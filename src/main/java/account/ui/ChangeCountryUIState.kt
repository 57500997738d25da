/*
 * Country list load state plus whether the commit is in flight.
 */
package account.ui

data class ChangeCountryUIState(
    val loadCountryUIState: ViewState = ViewState.Loading,
    val commitLoading: Boolean = false,
)
