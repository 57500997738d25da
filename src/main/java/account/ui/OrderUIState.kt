/*
 * Holds flags for whether an error page shows and loading succeeded.
 */
package account.ui

data class OrderUIState(
    val isShowErrorPage: Boolean = false,
    val isLoadedSuccess: Boolean = false,
)
