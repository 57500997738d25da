/*
 * Adapts the Facebook SDK's login callbacks to a single LoginState handler. Cancel and error are
 * reported at once, while success first fetches the profile.
 */
package facebooklogin

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginCallback(
    private val onResult: (LoginState) -> Unit,
    private val scope: CoroutineScope,
) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        handleResult(result)
    }

    override fun onCancel() {
        onResult(LoginState.Cancelled)
    }

    override fun onError(error: FacebookException) {
        onResult(LoginState.Error(error.message))
    }

    private fun handleResult(result: LoginResult) {
        // The fetch runs in the caller's scope; a null parse is reported as Empty rather than as
        // Success.
        scope.launch {
            val data = fetchProfile(result.accessToken).parseProfile()
            onResult(if (data == null) LoginState.Empty else LoginState.Success(data))
        }
    }

}
