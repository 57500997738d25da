/*
 * Runs a password-reset flow: send a code to an email, check that code, then set a new password.
 * Each action launches in `viewModelScope` and raises a loading flag in the UI state around one
 * repository call. It then clears the flag and emits one `ResetPasswordState` event, chosen by the
 * result's success and code. The `StateFlow` keeps the latest flags for redraws, while one-off
 * outcomes go through the `SharedFlow`.
 */
package account.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import app.account.data.NoticeAction
import app.support.encrypt
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EmailAuthViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val context: Application,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ForgetPasswordUIState())
    val uiStateFlow = _uiState.asStateFlow()

    /**
     * With no replay or buffer, `emit` suspends until the current collectors take the event, and
     * an event emitted while nothing collects is lost.
     */
    private val eventChannel = MutableSharedFlow<ResetPasswordState>()
    val eventFlow = eventChannel.asSharedFlow()

    fun verifyCode(email: String, code: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isChecking = true) }
            val result = accountRepository.queryPlan(
                email, NoticeAction.FORGET_PASSWORD, code
            )

            // The flag is cleared before emitting, so the screen is no longer in a checking state
            // when it reacts to the event.
            _uiState.update { it.copy(isChecking = false) }

            if (result.isSuccess) {
                eventChannel.emit(ResetPasswordState.CheckCodeSuccess)
            } else if (result.code == 421) {
                eventChannel.emit(ResetPasswordState.CodeInputInvalid)
            } else {
                eventChannel.emit(ResetPasswordState.CheckCodeError)
            }
        }
    }

    fun sendVerificationCode(email: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isGetLoading = true) }
            val response = accountRepository.resetPassword(email, NoticeAction.FORGET_PASSWORD, email)
            _uiState.update { it.copy(isGetLoading = false) }

            if (response.isSuccess) {
                eventChannel.emit(ResetPasswordState.EmailInput(email))
            } else if (response.code == 407) {
                // A null message becomes an empty string, so `MessageError` always carries
                // non-null text.
                eventChannel.emit(ResetPasswordState.MessageError(response.msg ?: ""))
            } else if (response.code == 410) {
                eventChannel.emit(ResetPasswordState.AccountNotExist)
            } else {
                eventChannel.emit(ResetPasswordState.GetCodeError)
            }
        }
    }

    /**
     * Uses `isLoading`, separate from `isChecking` and `isGetLoading`, so each of the three steps
     * shows its own progress state.
     */
    fun resetPassword(email: String, newPassword: String, code: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // The new password is encrypted here, so the repository never receives it in plain
            // text.
            val result = accountRepository.reportDevice(
                email, code, newPassword.encrypt()
            )

            _uiState.update { it.copy(isLoading = false) }

            if (result.isSuccess) {
                eventChannel.emit(ResetPasswordState.ResetPasswordSuccess)
            } else {
                eventChannel.emit(ResetPasswordState.ResetPasswordError)
            }
        }
    }
}
