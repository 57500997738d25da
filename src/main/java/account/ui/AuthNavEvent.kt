/*
 * Sealed set of navigation and message events that a single `when` over an auth screen's events
 * can handle exhaustively.
 */
package account.ui

sealed interface AuthNavEvent {
    object Back : AuthNavEvent
    object Retry : AuthNavEvent
    object Done : AuthNavEvent
    class ShowMessage(val msg: String) : AuthNavEvent
    class NavigateToEmail(val email: String) : AuthNavEvent
    object Dismiss : AuthNavEvent
}
