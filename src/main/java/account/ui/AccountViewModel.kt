/*
 * Exposes the repository's member flow as profile and turns each edit call into a repository
 * update launched in viewModelScope. Every update goes through launchUpdate, which sets
 * commitLoading in uiState to true, awaits the repository's API result, clears the flag, and then
 * emits a ChangeValueEvent on events.
 */
package account.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.account.data.AccountRepository

import com.mfccgroup.android.httpclient.adapter.API

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AccountViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {
    /**
     * Created with no replay or buffer, so a result emitted while nothing collects events is
     * dropped rather than held.
     */
    private val mutableEvents = MutableSharedFlow<Any>()

    val events: SharedFlow<Any> = mutableEvents.asSharedFlow()

    private val mutableUiState = MutableStateFlow(ChangeValueUIState())

    val uiState: StateFlow<ChangeValueUIState> = mutableUiState.asStateFlow()

    val profile = accountRepository.memberFlow

    /**
     * first() suspends until memberFlow emits once; if that value is null, the elvis fallback is
     * passed as the country.
     */
    fun updateAddress(value: String) {
        // The address is saved together with the member's current country.
        launchUpdate(value) { accountRepository.updateAddress(profile.first()?.country ?: "", it) }
    }

    fun updateFirstName(value: String) {
        launchUpdate(value, accountRepository::updateName)
    }

    fun updateLastName(value: String) {
        launchUpdate(value, accountRepository::updateBirthday)
    }

    // Shows the commit loading state while the update runs, then reports its result.
    private fun launchUpdate(
        value: String,
        update: suspend (String) -> API<*>,
    ) {
        viewModelScope.launch {
            // Compare-and-set retry: if another coroutine replaced the state between the read and
            // the write, the loop rereads it, so only commitLoading changes and other fields are
            // kept.
            while (true) {
                val old = mutableUiState.value
                if (mutableUiState.compareAndSet(old, old.copy(commitLoading = true))) {
                    break
                }
            }
            val api = update(value)
            while (true) {
                val old = mutableUiState.value
                if (mutableUiState.compareAndSet(old, old.copy(commitLoading = false))) {
                    break
                }
            }
            // isSuccess on the returned API picks the event, and the flag is already cleared
            // before either emit runs.
            if (api.isSuccess()) {
                mutableEvents.emit(ChangeValueEvent.Success)
            } else {
                mutableEvents.emit(ChangeValueEvent.Failure)
            }
        }
    }
}
