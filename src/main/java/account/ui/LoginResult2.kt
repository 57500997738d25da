package account.ui

/**
 * One-shot results of e-mail and third-party sign-in.
 */
sealed interface LoginResult2 {
    data object LoginSuccess : LoginResult2
    data object AccountNotExist : LoginResult2
    data object PasswordInvalid : LoginResult2
    data object AccountHasBeenRegistered : LoginResult2
    data object CommonError : LoginResult2
    class Toast2(val message: String) : LoginResult2

    /**
     * A third-party account the server does not know yet: its profile goes to the bind screen.
     */
    class Credentials(
        val username: String,
        val displayName: String,
        val headPhoto: String,
        val stateID: String,
        val bindType: String,
    ) : LoginResult2
}
