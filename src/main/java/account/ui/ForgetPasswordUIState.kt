/*
 * Holds the loading and checking flags for a forget-password screen.
 */
package account.ui

data class ForgetPasswordUIState(
    val isLoading: Boolean = false,
    val isGetLoading: Boolean = false,
    val isChecking: Boolean = false
)
