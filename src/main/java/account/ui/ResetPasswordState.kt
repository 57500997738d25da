/*
 * Closed set of password-reset outcomes. Most are payload-free objects, while EmailInput and
 * MessageError are plain classes carrying text, so two instances compare by identity, not content.
 */
package account.ui

sealed interface ResetPasswordState {
    data object GetCodeError : ResetPasswordState
    data object CheckCodeSuccess : ResetPasswordState
    data object CheckCodeError : ResetPasswordState
    class EmailInput(val email: String) : ResetPasswordState
    data object CodeInputInvalid : ResetPasswordState
    data object ResetPasswordSuccess : ResetPasswordState
    data object ResetPasswordError : ResetPasswordState
    class MessageError(val msg: String) : ResetPasswordState

    data object AccountNotExist : ResetPasswordState // 账号不存在状态
}
