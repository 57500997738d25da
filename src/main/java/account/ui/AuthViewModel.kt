package account.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.fennovia.data.datestore.CachedDataStore
import app.analytics.AnalyticsTracker
import app.account.data.AccountRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import account.nav.AccountRoute
import app.network.data.MediaRepository
import app.logging.ChannelResolver
import app.support.encrypt
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val netRepository: MediaRepository,
    private val cachedDataStore: CachedDataStore,
    private val sourceTracker: ChannelResolver,
    statedHandle: SavedStateHandle,
) : ViewModel() {

    val savedState = statedHandle.toRoute<AccountRoute>()

    private val mutableState = MutableStateFlow(UIState())
    val state = mutableState.asStateFlow()

    /**
     * No replay: results emitted while nothing collects eventFlow are dropped.
     */
    private val eventChannel = MutableSharedFlow<LoginResult2>()
    val eventFlow = eventChannel.asSharedFlow()

    fun signIn(email: String, password: String) {
        // Encoded before launch, so only the encoded value reaches the repository.
        val encrypted = password.encrypt()
        viewModelScope.launch {
            mutableState.update { it.copy(loginLoading = true) }
            val r = accountRepository.verifyCode(email, encrypted)
            if (r.isSuccess) {
                AnalyticsTracker.trackEvent("Log_in", "Mail", "success")
                AnalyticsTracker.track("Sign_In", "Direct")
                cachedDataStore.saveString(email)
                observeSource()
            } else {
                // 410 maps to AccountNotExist, 409 to PasswordInvalid, any other failure to
                // CommonError; each logs the same fail event.
                if (r.code == 410) {
                    AnalyticsTracker.trackEvent("Log_in", "Mail", "fail")
                    eventChannel.emit(LoginResult2.AccountNotExist)
                } else if (r.code == 409) {
                    AnalyticsTracker.trackEvent("Log_in", "Mail", "fail")
                    eventChannel.emit(LoginResult2.PasswordInvalid)
                } else {
                    AnalyticsTracker.trackEvent("Log_in", "Mail", "fail")
                    eventChannel.emit(LoginResult2.CommonError)
                }
            }
            // Reached after every result branch, so on success loading stays true through the
            // usage load.
            mutableState.update { it.copy(loginLoading = false) }
        }
    }

    /**
     * Usage loads before LoginSuccess is emitted, so collectors see success only after that load
     * returns.
     */
    private suspend fun observeSource() {
        netRepository.getUserUsageInfo()
        eventChannel.emit(LoginResult2.LoginSuccess)
    }

    fun signUp(email: String, password: String) {
        val encrypted = password.encrypt()
        viewModelScope.launch {
            mutableState.update { it.copy(signUploading = true) }
            val source = sourceTracker.resolveSource()
            val r = accountRepository.register(email, encrypted, "", "", source)
            if (r.isSuccess) {
                AnalyticsTracker.track("Sign_Up", "Direct")
                cachedDataStore.saveString(email)
                observeSource()
            } else {
                // 406 maps to AccountHasBeenRegistered; unlike signIn, failures here log no
                // analytics event.
                if (r.code == 406) {
                    eventChannel.emit(LoginResult2.AccountHasBeenRegistered)
                } else {
                    eventChannel.emit(LoginResult2.CommonError)
                }
            }
            mutableState.update { it.copy(signUploading = false) }
        }
    }
}
