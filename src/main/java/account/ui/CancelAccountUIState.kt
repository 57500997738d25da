/*
 * Immutable UI state with two loading flags, both false by default.
 */
package account.ui

data class CancelAccountUIState(
    val isLoading: Boolean = false,
    val isGetLoading: Boolean = false,
)
