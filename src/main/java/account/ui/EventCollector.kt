package account.ui

import account.R
import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import androidx.compose.runtime.MutableState
import app.ui.components.ToastUtils as ToastHelper
import core.R as CoreR

/**
 * Handles one-shot results from the view model. Field errors are shown by writing message text
 * into the matching page's tip state.
 */
class EventCollector(

    private val onLoginSuccess: () -> Unit,
    private val context: Context,

    private val signupEmailTip: MutableState<String>,
    private val loginEmailTip: MutableState<String>,
    private val loginPasswordTip: MutableState<String>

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
                // The already-registered message becomes the sign-up page's e-mail tip.
                updateSignupEmailTip(signupEmailTip, context.getString(R.string.account_already_registered))
            }

            LoginResult2.LoginSuccess -> {
                onLoginSuccess()
            }

            LoginResult2.AccountNotExist -> {
                // The not-exist message becomes the sign-in page's e-mail tip.
                updateLoginEmailTip(
                    loginEmailTip,
                    context.getString(R.string.account_not_exist)
                )
            }

            is LoginResult2.Toast2 -> {
                ToastHelper.showToast(event.message)
            }

            LoginResult2.PasswordInvalid -> {

                // The invalid-password message becomes the sign-in page's password tip.
                updateLoginPasswordTip(
                    loginPasswordTip,
                    context.getString(R.string.password_invalid)
                )
            }

            else -> {}
        }
    }

}
