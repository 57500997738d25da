/*
 * Builds a Compose launcher that runs the Facebook login flow and reports its outcome as a
 * LoginState. The remembered LoginManager and CallbackManager supply the launcher's contract. When
 * the activity returns, its result goes back to LoginManager with a LoginCallback, which fetches
 * the profile. Callers start the flow with a permission list.
 */
package facebooklogin

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import java.util.UUID

@Composable
fun rememberLaunchFacebookLoginForResult(
    onResult: (LoginState) -> Unit,
): ManagedActivityResultLauncher<Collection<String>, CallbackManager.ActivityResultParameters> {
    val loginManager = remember { LoginManager.getInstance() }
    val callbackManager = remember { CallbackManager.Factory.create() }
    // This scope belongs to the composition, so a profile fetch started by LoginCallback is
    // cancelled when the composable leaves.
    val scope = rememberCoroutineScope()

    return rememberLauncherForActivityResult(
        contract = loginManager.createLogInActivityResultContract(
            callbackManager,
            UUID.randomUUID().toString()
        ),
        onResult = { result ->
            loginManager.onActivityResult(
                result.resultCode,
                result.data,
                LoginCallback(
                    onResult = onResult,
                    scope = scope
                )
            )
        }
    )
}

/**
 * By default this requests email and public_profile; the list becomes the launcher's input.
 */
fun ManagedActivityResultLauncher<Collection<String>, CallbackManager.ActivityResultParameters>.launchWithPermissions(
    permissions: List<String> = listOf(
        "email",
        "public_profile",
    )
) = launch(permissions)
