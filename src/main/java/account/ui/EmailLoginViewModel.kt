package account.ui

import account.nav.BindAccountRoute
import account.res.AccountStrings
import android.util.Patterns
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.account.data.AccountRepository
import app.network.data.MediaRepository
import app.res.Dict
import app.support.encrypt
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.ellerix.membership.api.bean.CheckEmailRegisterBean
import com.fennovia.data.datestore.CachedDataStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class EmailLoginViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val netRepository: MediaRepository,
    private val cachedDataStore: CachedDataStore,
    statedHandle: SavedStateHandle,
) : ViewModel() {

    val args: BindAccountRoute = statedHandle.toRoute()
    val accountName: String by mutableStateOf(args.accessID)
    var email: String by mutableStateOf(args.email)
    var isLoading by mutableStateOf(false)

    /**
     * A blank or malformed route email starts at CodeState; a well-formed one goes straight to
     * EmailCheckState for that address.
     */
    private val _emailValidityFlow: MutableStateFlow<ContentState> =
        MutableStateFlow(
            if (args.email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(args.email)
                    .matches()
            ) ContentState.CodeState else ContentState.EmailCheckState(args.email)
        )

    val emailValidityFlow = _emailValidityFlow.asStateFlow()

    private val _actionFlow = MutableSharedFlow<BindAccountEvent>()
    val actionFlow = _actionFlow.asSharedFlow()

    suspend fun emitEmailState(state: ContentState) {
        // The message is sent before the state change, so collectors see it first.
        _actionFlow.emit(BindAccountEvent.ShowMessageEvent(AccountStrings.emailStateMessage))
        _emailValidityFlow.emit(state)
    }

    private suspend fun jumpToMemberCenter() {
        netRepository.getUserUsageInfo()
        _actionFlow.emit(BindAccountEvent.NavigateBackEvent)
    }

    /**
     * 判断邮箱是否被注册，并进行相应操作
     * @param inputEmail 待验证的邮箱地址
     */
    fun checkEmailRegistered(inputEmail: String) {
        viewModelScope.launch {
            isLoading = true
            val response = accountRepository.sendVerifyCode(inputEmail, args.loginType)
            isLoading = false
            // A successful send needs no state change; only the failure codes below drive the
            // form.
            if (response.isSuccess) return@launch
            if (CheckEmailRegisterBean.isRegisteredCode(response.code)) {
                // email is updated only for the two recognised codes, so an unknown error keeps
                // the previous address.
                email = inputEmail
                // Registered accounts already bound to a provider go to LoadingState instead of
                // asking for a password.
                if ((response.data as CheckEmailRegisterBean?)?.has_bind_provider == true) {
                    emitEmailState(ContentState.LoadingState)
                } else {
                    emitEmailState(ContentState.PasswordState)
                }
            } else if (CheckEmailRegisterBean.isUnregisteredCode(response.code)) {
                email = inputEmail
                emitEmailState(ContentState.RecoveryState)
            } else {
                _actionFlow.emit(BindAccountEvent.ShowToastEvent(Dict.system_tips_system_error))
            }
        }
    }

    fun login(password: String) {
        // Nothing to bind against without an email.
        if (email.isBlank()) return
        viewModelScope.launch {
            isLoading = true
            val response = accountRepository.checkBindStatus(
                email, password.encrypt(), accountName
            )
            isLoading = false
            if (!response.isSuccess) {
                // 410 and 409 get their own messages; any other failure falls back to the generic
                // system error.
                if (response.code == 410) {
                    _actionFlow.emit(BindAccountEvent.ShowMessageEvent(AccountStrings.bindGoneMessage))
                    return@launch
                }
                if (response.code == 409) {
                    _actionFlow.emit(BindAccountEvent.ShowMessageEvent(AccountStrings.bindConflictMessage))
                    return@launch
                }
                _actionFlow.emit(BindAccountEvent.ShowToastEvent(Dict.system_tips_system_error))
                return@launch
            }
            // Runs only after a successful bind, before usage is reloaded and the screen navigates
            // back.
            cachedDataStore.saveString("")
            jumpToMemberCenter()
        }
    }

    fun clearEmailState() {
        viewModelScope.launch {
            emitEmailState(ContentState.CodeState)
        }
    }
}
