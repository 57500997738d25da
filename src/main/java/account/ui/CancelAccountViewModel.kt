/*
 * Runs the cancel-account flow. sendVerificationCode asks for an emailed code, and
 * confirmCancelAccount submits that code. Each call sets its own loading flag in uiState around
 * the repository call and reports the outcome as a one-off AuthNavEvent on events. A successful
 * code request stores the current time, which preferenceStore observes.
 */
package account.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import app.account.data.NoticeAction
import app.network.data.MediaRepository
import com.ellerix.membership.api.bean.SendVerificationCodeResultBean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import membership.observeCancelAccountTime
import membership.setCancelAccountTime
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CancelAccountViewModel @Inject constructor(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val netRepository: MediaRepository
) : ViewModel() {
    /**
     * Emits the timestamp written at the end of a successful sendVerificationCode.
     */
    val preferenceStore = application.observeCancelAccountTime()

    val accountFlow = accountRepository.memberFlow

    private val accountStateFlow = MutableStateFlow(CancelAccountUIState())
    val uiState = accountStateFlow.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until collectors take the event, and events sent
     * with no collector are dropped.
     */
    private val eventChannel = MutableSharedFlow<AuthNavEvent>()
    val events = eventChannel.asSharedFlow()

    fun confirmCancelAccount(code: String) {
        viewModelScope.launch {
            updateUiState { it.copy(isLoading = true) }
            val r = accountRepository.logout(code)
            updateUiState { it.copy(isLoading = false) }
            if (!r.isSuccess) {
                // Code 421 navigates Back, and any other failure emits Dismiss.
                when (r.code) {
                    421 -> {
                        eventChannel.emit(AuthNavEvent.Back)
                    }

                    else -> {
                        eventChannel.emit(AuthNavEvent.Dismiss)
                    }
                }
                return@launch
            }
            // Membership is cleared only after a successful call, before Done is sent.
            netRepository.doLogout()
            eventChannel.emit(AuthNavEvent.Done)
        }
    }

    /**
     * Compare-and-set loop: if another update lands between the read and the write, block runs
     * again on the newer value, so block must have no side effects.
     */
    private fun updateUiState(block: (CancelAccountUIState) -> CancelAccountUIState) {
        while (true) {
            val prev = accountStateFlow.value
            val next = block(prev)
            if (accountStateFlow.compareAndSet(prev, next)) return
        }
    }

    fun sendVerificationCode(email: String) {
        viewModelScope.launch {
            updateUiState { it.copy(isGetLoading = true) }
            val r = accountRepository.resetPassword(email, NoticeAction.CANCEL_ACCOUNT)
            updateUiState { it.copy(isGetLoading = false) }
            if (!r.isSuccess) {
                when (r.code) {
                    // A 400 shows the server message, or an empty string if msg is null.
                    400 -> {
                        eventChannel.emit(AuthNavEvent.ShowMessage(r.msg ?: ""))
                    }

                    else -> {
                        eventChannel.emit(AuthNavEvent.Retry)
                    }
                }
                return@launch
            }
            // A null result gives an empty address. The time is saved only after emit returns.
            val data = r.data as SendVerificationCodeResultBean?
            eventChannel.emit(AuthNavEvent.NavigateToEmail(data?.noticeEmail ?: ""))
            application.setCancelAccountTime(System.currentTimeMillis())
        }
    }
}
