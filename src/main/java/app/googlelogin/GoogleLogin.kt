/*
 * Runs the Identity sign-in flow from Compose and reports each stage to onEvent as a
 * GoogleLoginResult. Calling the returned function emits RequestStart, then asks the shared
 * sign-in client for a pending intent under a timeout and hands it to an activity-result launcher.
 * The launcher callback reads the returned intent into a success, cancel or error result. Failures
 * before the launch are sorted into a temporary block, a network problem, missing Play Services, a
 * timeout or a generic API error.
 */
package app.googlelogin

import android.content.Context
import android.net.ConnectivityManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

/**
 * Checks whether the device has an active network.
 */
private fun Context.hasActiveNetwork(): Boolean =
    getSystemService(ConnectivityManager::class.java)?.activeNetwork != null

/**
 * Delegates to hasActiveNetwork, so any non-null active network counts as online, whether or not
 * it actually reaches the internet.
 */
private fun Context.isOnline(): Boolean = hasActiveNetwork()

/**
 * Returns a function that takes a server client id, the flag passed to setAutoSelectEnabled and a
 * timeout in milliseconds, and starts one sign-in attempt in coroutineScope per call.
 */
@Composable
fun rememberLauncherGoogleLoginWithResult(
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    onEvent: (GoogleLoginResult) -> Unit,
): (String, Boolean, Long) -> Unit {
    val context = LocalContext.current
    // remember keeps one client across recompositions, so the request phase and the launcher
    // callback use the same instance.
    val googleSignInClient = remember { Identity.getSignInClient(context) }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        try {
            // Throws ApiException when no credential can be read from the returned intent, and its
            // status code chooses between cancel and error below.
            val signInCredential: SignInCredential =
                googleSignInClient.getSignInCredentialFromIntent(result.data)
            onEvent(
                GoogleLoginResult.ResultSuccess(
                    GoogleCredentialMapper.fromCredential(signInCredential)
                )
            )
        } catch (e: ApiException) {
            // A CANCELED status is reported as a cancel rather than an error.
            if (e.statusCode == CommonStatusCodes.CANCELED) {
                onEvent(
                    GoogleLoginResult.ResultCancel
                )
            } else {
                // Every other status goes to ResultError, along with its readable status name.
                onEvent(
                    GoogleLoginResult.ResultError(
                        code = e.statusCode,
                        codeString = CommonStatusCodes.getStatusCodeString(e.statusCode),
                        message = e.message
                    )
                )
            }
        }
    }

    // Each call launches its own coroutine, so overlapping calls run independent attempts.
    return { serviceId, filterByAuthorizedAccounts, timeoutMillis ->
        coroutineScope.launch {
            // Emitted before the request is built, so it precedes every other event of this
            // attempt, even a failure.
            onEvent(GoogleLoginResult.RequestStart)
            // Both password and ID-token options are enabled, the account filter is fixed to
            // false, and the second lambda argument feeds setAutoSelectEnabled.
            val signRequest =
                BeginSignInRequest.builder().setPasswordRequestOptions(
                    BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true).build()
                )
                    .setGoogleIdTokenRequestOptions(
                        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                            .setSupported(true)
                            .setServerClientId(serviceId)
                            .setFilterByAuthorizedAccounts(false)
                            .build()
                    )
                    .setAutoSelectEnabled(filterByAuthorizedAccounts)
                    .build()

            try {
                // The timeout only bounds beginSignIn plus the launch call; with timeoutMillis
                // 5000, no response within five seconds throws TimeoutCancellationException, which
                // is reported as RequestNetWorkError.
                withTimeout(timeoutMillis) {
                    val result = googleSignInClient.beginSignIn(signRequest).await()
                    // The pending intent is wrapped so the StartIntentSenderForResult contract can
                    // start it.
                    val intent = IntentSenderRequest.Builder(result.pendingIntent).build()
                    launcher.launch(intent)
                }
            } catch (e: Exception) {
                // TimeoutCancellationException extends CancellationException, so its branch must
                // come first or timeouts would be rethrown. Other exceptions become ApiError with
                // the exception's hashCode as code and "other" as codeString.
                when (e) {
                    is ApiException -> {
                        // Both the status code and the exact message text must match, and any
                        // other wording falls through to the network and Play Services checks.
                        if (e.statusCode == CommonStatusCodes.CANCELED && e.message == "16: Caller has been temporarily blocked due to too many canceled sign-in prompts.") {
                            onEvent(
                                GoogleLoginResult.RequestErrorCancelToManyTimes
                            )
                        } else {
                            // Other API failures are checked in order: no active network first,
                            // then Play Services availability, then a generic API error.
                            if (!context.isOnline()) {
                                onEvent(
                                    GoogleLoginResult.RequestNetWorkError
                                )
                            } else {
                                // Any availability result other than SUCCESS counts as
                                // unavailable.
                                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                                    onEvent(
                                        GoogleLoginResult.GoogleServiceNotAvailable
                                    )
                                } else {
                                    onEvent(
                                        GoogleLoginResult.ApiError(
                                            code = e.statusCode, codeString = CommonStatusCodes.getStatusCodeString(e.statusCode),
                                            message = e.message
                                        )
                                    )
                                }
                            }
                        }
                    }

                    is TimeoutCancellationException -> onEvent(GoogleLoginResult.RequestNetWorkError)
                    is CancellationException -> throw e
                    else -> onEvent(
                        GoogleLoginResult.ApiError(
                            code = e.hashCode(),
                            codeString = "other", message = e.message
                        )
                    )
                }
            }
        }
    }
}
