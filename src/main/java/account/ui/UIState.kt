package account.ui

/**
 * Separate loading flags for each login and sign-up route.
 */
data class UIState(
    val loginLoading: Boolean = false,
    val signUploading: Boolean = false,
    val googleLoading: Boolean = false,
    val facebookLoading: Boolean = false,
)
