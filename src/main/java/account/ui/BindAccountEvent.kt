/*
 * Bind-screen events: go back, or show an Int message as text or toast.
 */
package account.ui

sealed interface BindAccountEvent {
    data object NavigateBackEvent : BindAccountEvent
    class ShowMessageEvent(val message: Int) : BindAccountEvent
    class ShowToastEvent(val message: Int) : BindAccountEvent
}
