package account.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Routes view-model login events to the screen's navigation callbacks.
 */
internal class LoginEventCollector(
    private val onLoginSuccess: () -> Unit,
    private val onCredentials: (String, String, Boolean, String, String) -> Unit,
) : FlowCollector<LoginResult2> {
    override suspend fun emit(value: LoginResult2) {
        when (value) {
            LoginResult2.LoginSuccess -> {
                onLoginSuccess()
            }
            is LoginResult2.Credentials -> {
                // Argument order must match the five-parameter callback: email, password,
                // enableCaptcha, captcha, loginType.
                onCredentials(value.email, value.password, value.enableCaptcha, value.captcha, value.loginType)
            }
        }
    }
}
