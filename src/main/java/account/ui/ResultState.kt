package account.ui

/**
 * Results of the notice e-mail change: the code request (Done, Error) and the code check.
 */
sealed interface ResultState {
    data object Success : ResultState
    data object Failure : ResultState
    data object InvalidCode : ResultState
    data object Done : ResultState
    class Error(val value: String?) : ResultState
}
