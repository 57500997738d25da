/*
 * Tracks whether a value change commit is running, false at start.
 */
package account.ui

data class ChangeValueUIState(
    val commitLoading: Boolean = false,
)
