package account.birthday

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ChangeGenderViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {

    /**
     * Saves the gender code; label is the text of the picked row.
     */
    fun updateGender(label: String, code: String) {
        viewModelScope.launch {
            accountRepository.updateGender(code)
        }
    }
}
