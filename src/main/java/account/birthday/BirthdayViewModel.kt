/*
 * Exposes the member's birthday as a String StateFlow and sends edited birthday strings to the
 * account repository. BirthdayFlow wraps memberFlow and maps each MemberBean to its birthday. It
 * emits an empty string when the member is null. stateIn shares the result in viewModelScope,
 * starts with "" and stops upstream collection 5 seconds after the last collector leaves.
 */
package account.birthday

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import com.ellerix.membership.api.bean.MemberBean
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class BirthdayViewModel @Inject constructor(private val accountRepository: AccountRepository) :
    ViewModel() {


    /**
     * 生日
     */
    val birthdayState =
        BirthdayFlow(accountRepository.memberFlow)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), "")


    /**
     * 修改生日
     */
    fun updateBirthday(birthday: String) {
        // Runs in viewModelScope, so the call is cancelled if the ViewModel is cleared. The string
        // is passed to updatePhone and the isSuccess result is not used further.
        viewModelScope.launch {
            accountRepository.updatePhone(birthday)
                .isSuccess
        }
    }

    private class BirthdayFlow(private val upstream: Flow<MemberBean?>) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            upstream.collect(BirthdayCollector(collector))
        }

        private class BirthdayCollector(private val downstream: FlowCollector<String>) :
            FlowCollector<MemberBean?> {
            override suspend fun emit(value: MemberBean?) {
                downstream.emit(value?.birthday ?: "")
            }

        }
    }
}
