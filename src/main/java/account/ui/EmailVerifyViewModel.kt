/*
 * Holds the state for two email actions: checking a verification code, and requesting a code at a
 * notice address. Each action launches a coroutine in viewModelScope and sets a busy flag in state
 * around its repository call. It then reports one ResultState on eventFlow. A successful code
 * request also stores the current time through setChangeNoticeEmailTime.
 */
package account.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import app.account.data.NoticeAction
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import membership.observeChangeNoticeEmailTime
import membership.setChangeNoticeEmailTime
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class EmailVerifyViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val context: Application,
) : ViewModel() {

    val userInfo = context.observeChangeNoticeEmailTime()
    val guestInfo = accountRepository.memberFlow

    private val uiState = MutableStateFlow(ChangeNotificationEmailState())
    val state = uiState.asStateFlow()

    /**
     * Without replay, emit reaches only collectors that are active at that moment, so results sent
     * while the screen is not collecting are lost.
     */
    private val events = MutableSharedFlow<ResultState>()
    val eventFlow = events.asSharedFlow()

    fun verifyEmail(
        email: String,
        code: String,
    ) {
        viewModelScope.launch {
            uiState.update { it.copy(isCommitting = true) }
            val response = accountRepository.updateFlag(
                    email, code
                )
            // isCommitting is cleared before the result is checked, so the flag drops on success
            // and failure alike.
            uiState.update { it.copy(isCommitting = false) }
            when {
                response.isSuccess -> {
                    events.emit(ResultState.Success)
                }

                // A failed response whose code is 421 gives InvalidCode; every other failure gives
                // the general Failure event.
                response.code == 421 -> {
                    events.emit(ResultState.InvalidCode)
                }

                else -> {
                    events.emit(ResultState.Failure)
                }
            }
        }

    }

    fun updateNoticeEmail(
        email: String,
        noticeEmail: String,
    ) {
        viewModelScope.launch {
            uiState.update { it.copy(isGetLoading = true) }
            // The code goes to noticeEmail; the account email in the third argument is not sent for
            // this scene, so swapping the two changes which address is targeted.
            val response = accountRepository.resetPassword(
                    noticeEmail,
                    NoticeAction.UPDATE_NOTICE_EMAIL,
                    email
                )
            uiState.update { it.copy(isGetLoading = false) }
            // On failure the server message goes out with the Error event, and the stored send
            // time is left unchanged.
            if (!response.isSuccess) {
                events.emit(ResultState.Error(response.msg))
                return@launch
            }
            // The time is stored only after the request succeeds, and before Done is emitted.
            context.setChangeNoticeEmailTime(System.currentTimeMillis())
            events.emit(ResultState.Done)
        }
    }

}
