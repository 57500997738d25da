/*
 * Exposes the user's membership data and refreshes subscription status. It also uploads an avatar
 * while blocking repeated uploads. Creating the view model starts a repository sync once, and the
 * repository's member flow is shared as a `StateFlow`. A refresh flags the UI state, fetches user
 * info and emits one `MembershipEvent` classifying the result. The upload guard lives in Compose
 * state rather than the UI-state flow.
 */
package account.ui

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.ellerix.membership.api.bean.PermissionStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MembershipViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    val application: Application,
) : ViewModel() {

    /**
     * Starts at null until the repository emits. The upstream stays collected for 5000 ms after
     * the last subscriber leaves, so a brief gap does not restart it.
     */
    val subscriptionState = accountRepository.memberFlow.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    private val _uiState = MutableStateFlow(InformationUIStatus())
    val uiStateFlow = _uiState.asStateFlow()

    private val eventChannel = MutableSharedFlow<MembershipEvent>()
    val eventFlow = eventChannel.asSharedFlow()

    init {
        viewModelScope.launch {
            accountRepository.startSync()
        }
    }

    /**
     * Compose state, so composables that read `isUploading()` recompose when an upload starts or
     * ends.
     */
    private val uploading = mutableStateOf(false)

    fun isUploading(): Boolean {
        return uploading.value
    }

    fun setUploading(value: Boolean) {
        uploading.value = value
    }

    fun refreshSubscription() {
        viewModelScope.launch {
            _uiState.update { it.copy(checkCancelAccountAction = true) }
            val permissionStatusResponse = accountRepository.fetchUserInfo()
            _uiState.update { it.copy(checkCancelAccountAction = false) }
            // Casts the untyped `data`; a null result or failed response yields `Failed`.
            val permissionStatus = permissionStatusResponse.data as PermissionStatus?
            val event = if (permissionStatusResponse.isSuccess && permissionStatus != null) {
                when {
                    // Order matters: when `subscribeStatus` and `permissionStatus` are both true,
                    // the result is `Subscribed`, not `PermissionGranted`.
                    permissionStatus.subscribeStatus -> MembershipEvent.Subscribed
                    permissionStatus.permissionStatus -> MembershipEvent.PermissionGranted
                    else -> MembershipEvent.NotSubscribed
                }
            } else {
                MembershipEvent.Failed
            }
            eventChannel.emit(event)
        }
    }

    fun uploadAvatar(uri: Uri) {
        // Ignores the call while an earlier upload is still running; the flag clears after the
        // repository's `uploadAvatar` returns.
        if (isUploading()) {
            return
        }
        viewModelScope.launch {
            setUploading(true)
            accountRepository.uploadAvatar(application, uri)
            setUploading(false)
        }
    }
}
