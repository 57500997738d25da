package account.birthday

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.facebook.login.LoginManager
import app.network.data.MediaRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class LogoutViewModel @Inject constructor(
    private val netRepository: MediaRepository
) : ViewModel() {

    // source of events
    private val _events = MutableSharedFlow<Boolean>()
    /**
     * With no replay, an emission made while nothing collects is dropped.
     */
    val events: SharedFlow<Boolean> = _events.asSharedFlow()

    fun logOut() {
        // The event is sent only after both sign-out steps finish. If doLogout throws,
        // nothing is emitted.
        viewModelScope.launch {
            LoginManager.getInstance().logOut()
            netRepository.doLogout()
            _events.emit(true)
        }
    }
}
