package account.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import app.analytics.AnalyticsTracker
import app.googlelogin.GoogleLoginData
import app.logging.ChannelResolver
import app.network.data.MediaRepository
import com.ellerix.membership.api.bean.OAuthInfo
import com.ellerix.membership.api.bean.UserBean
import com.ellerix.membership.ext.facebooklogin.FaceBookLoginData
import com.fennovia.data.datestore.CachedDataStore
import com.mfccgroup.android.httpclient.adapter.API
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Runs third-party sign-in and turns the server's bind state into one-shot events on eventFlow;
 * loading flags go to uiState.
 */
@HiltViewModel
class ThirdPartyLoginViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val netRepository: MediaRepository,
    cachedDataStore: CachedDataStore,
    private val sourceTracker: ChannelResolver,
    statedHandle: SavedStateHandle,
) : ViewModel() {

    private val dataStore = cachedDataStore

    val cacheFlow: Flow<String?> = dataStore.stringFlow

    private val mutableUiState = MutableStateFlow(UIState())
    val uiState: StateFlow<UIState> = mutableUiState.asStateFlow()

    /**
     * No replay and no buffer: emit suspends until every current collector takes the event, and an
     * event sent while nothing collects is dropped.
     */
    private val eventChannel = MutableSharedFlow<LoginResult2>()
    val eventFlow = eventChannel.asSharedFlow()



    fun loginWithFacebook(data: FaceBookLoginData) {
        viewModelScope.launch {
            // Cleared once performOAuthLogin returns, after either the error toast or a bind-state
            // event.
            mutableUiState.update { it.copy(facebookLoading = true) }

            val oauthInfo = OAuthInfo(
                userID = data.open_id,
                username = data.username,
                stateID = data.state,
                token = data.state,
                email = data.email,
                headPhoto = data.head_photo,
                firstName = data.first_name,
                lastName = data.last_name,
                source = sourceTracker.resolveSource(),
                softwareCode = data.software_code
            )
            performOAuthLogin(oauthInfo, "facebook")

            mutableUiState.update { it.copy(facebookLoading = false) }
        }
    }

    fun loginWithGoogle(data: GoogleLoginData) {
        viewModelScope.launch {
            mutableUiState.update { it.copy(googleLoading = true) }

            // data.id and data.googleIdToken must be non-null here; the !! throws a
            // NullPointerException on either.
            val oauthInfo = OAuthInfo(
                userID = data.id!!,
                username = data.displayName ?: "",
                stateID = data.googleIdToken!!,
                token = data.googleIdToken,
                email = data.id,
                headPhoto = data.profilePictureUri?.toString() ?: "",
                firstName = data.givenName,
                lastName = data.familyName,
                source = sourceTracker.resolveSource(),
                softwareCode = null
            )

            performOAuthLogin(oauthInfo, "google")

            mutableUiState.update { it.copy(googleLoading = false) }
        }
    }


    private suspend fun performOAuthLogin(
        oAuthInfo: OAuthInfo,
        loginType: String
    ) {
        // bindStatus is always "login" on this path; loginType ("facebook" or "google") goes to
        // the server as the bind type.
        val api: API<*> = accountRepository.loginWithOAuth(
            code = "login",
            terminalId = loginType,
            oauth = oAuthInfo,
            createUpdate = 0
        )

        // The server message is appended to the toast text and nothing else is emitted.
        if (api.isSuccess().not()) {
            eventChannel.emit(LoginResult2.Toast2("OAuth Login Error:" + api.msg))
            return
        }

        // A null body or a bind value other than 1, 2 or 3 reaches the else branch, whose toast
        // shows that value (null when the body is missing).
        val userBean = api.data as UserBean?
        // Bind state 1 and 3 need a sign-up, 2 is an already registered account
        when (userBean?.isBind) {
            // Hands the OAuth profile to sign-up; the email becomes the username, or an empty
            // string when absent.
            3 -> {
                AnalyticsTracker.trackEvent("Sign_Up", "Google")
                eventChannel.emit(
                    LoginResult2.Credentials(
                        username = oAuthInfo.email ?: "",
                        displayName = oAuthInfo.username,
                        headPhoto = oAuthInfo.headPhoto,
                        stateID = oAuthInfo.stateID,
                        bindType = loginType
                    )
                )
            }

            1 -> {
                AnalyticsTracker.trackEvent("Sign_Up", "Google")

                eventChannel.emit(
                    LoginResult2.Credentials(
                        username = oAuthInfo.email ?: "",
                        displayName = oAuthInfo.username,
                        headPhoto = oAuthInfo.headPhoto,
                        stateID = oAuthInfo.stateID,
                        bindType = loginType
                    )
                )
            }

            2 -> {
                AnalyticsTracker.trackEvent("Sign_In", "Google")

                // The cached string is overwritten before usage is loaded and success is reported.
                dataStore.saveString("")
                requestVerificationCode(oAuthInfo.email ?: "")
            }

            else -> {
                eventChannel.emit(LoginResult2.Toast2("Unknown BindType ${userBean?.isBind}"))
            }
        }
    }

    /**
     * Loads usage for the signed-in account, then reports LoginSuccess.
     */
    private suspend fun requestVerificationCode(email: String) {
        netRepository.getUserUsageInfo()

        eventChannel.emit(LoginResult2.LoginSuccess)
    }
}
