package account.ui

/**
 * The steps of binding a third-party login to an e-mail account.
 */
sealed interface ContentState {
    data class EmailCheckState(val email: String) : ContentState
    data object PasswordState : ContentState
    data object CodeState : ContentState
    data object RecoveryState : ContentState
    data object LoadingState : ContentState
}
