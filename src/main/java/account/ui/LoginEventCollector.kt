/*
 * Routes each login result emitted by the view model's event flow to the screen: success runs the
 * success callback, credentials go to the five-argument callback, Toast2 shows its message, and
 * any other result is ignored.
 */
package account.ui

import app.ui.components.ToastText
import kotlinx.coroutines.flow.FlowCollector

internal class LoginEventCollector(
    private val onLoginSuccess: () -> Unit,
    private val onCredentials: (String, String?, String?, String?, String) -> Unit,
) : FlowCollector<LoginResult2> {
    override suspend fun emit(value: LoginResult2) {
        when (value) {
            LoginResult2.LoginSuccess -> {
                onLoginSuccess()
            }
            is LoginResult2.Credentials -> {
                // Argument order must match the five-parameter callback: email, user name, head
                // photo, state id, login type.
                onCredentials(value.username, value.displayName, value.headPhoto, value.stateID, value.bindType)
            }
            is LoginResult2.Toast2 -> {
                ToastText(value.message)
            }
            else -> {}
        }
    }
}
