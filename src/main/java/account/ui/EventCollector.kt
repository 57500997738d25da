package account.ui

import account.R
import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import androidx.compose.runtime.MutableState
import app.ui.components.ToastUtils as ToastHelper
import core.R as CoreR

/**
 * Handles one-shot results from the view model. Field errors are shown by writing message text
 * into the matching input state.
 */
class EventCollector(

    private val onLoginSuccess: () -> Unit,
    private val context: Context,

    private val password: MutableState<String>,
    private val email: MutableState<String>,
    private val confirmPassword: MutableState<String>

) : FlowCollector<LoginResult2> {
    override suspend fun emit(value: LoginResult2) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: LoginResult2) {
        when (event) {
            LoginResult2.CommonError -> {
                ToastHelper.showToastRes(CoreR.string.common_error)
            }

            LoginResult2.AccountHasBeenRegistered -> {
                // The already-registered message replaces the password field's text.
                updatePassword(password, context.getString(R.string.account_already_registered))
            }

            LoginResult2.LoginSuccess -> {
                onLoginSuccess()
            }

            LoginResult2.AccountNotExist -> {
                // The not-exist message replaces the email field's text.
                updateEmail(
                    email,
                    context.getString(R.string.account_not_exist)
                )
            }

            is LoginResult2.Toast2 -> {
                ToastHelper.showToast(event.message)
            }

            LoginResult2.PasswordInvalid -> {

                // The invalid-password message is written into the confirm-password field, not the
                // password field.
                updateConfirmPassword(
                    confirmPassword,
                    context.getString(R.string.password_invalid)
                )
            }

            else -> {}
        }
    }

}
