/*
 * Loading flags for a notification-email change screen; the custom `toString` prints them under a
 * UI-state label.
 */
package account.ui

data class ChangeNotificationEmailState(
    val isCommitting: Boolean = false,
    val isGetLoading: Boolean = false,
) {
    override fun toString(): String {
        return "ChangeNotificationEmailUIState(isCommitting=$isCommitting, isGetLoading=$isGetLoading)"
    }
}
