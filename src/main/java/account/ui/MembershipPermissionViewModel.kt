/*
 * Holds the membership permission screen state: on creation it fetches permission records from the
 * account repository and publishes them through a read-only state flow, split by status. Each load
 * first marks the state as loading. It then replaces that with the loaded lists, or with the idle
 * state when the fetch does not succeed. The account member flow is exposed alongside it as the
 * same flow object.
 */
package account.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import app.logging.ChannelResolver
import app.network.data.MediaRepository
import com.ellerix.membership.api.bean.PermissionBean
import com.ellerix.membership.repository.PaymentRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import membership.observeCancelPermissionTime
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MembershipPermissionViewModel @Inject internal constructor(

    private val account: AccountRepository,

    private val cartRepository: PaymentRepository,

    private val application: Application,

    private val trackHelper: ChannelResolver,

    private val netRepository:MediaRepository

) : ViewModel() {


    val contextHelper = application.observeCancelPermissionTime()


    val accountState = account.memberFlow

    /**
     * Only loadPermissions writes this state, and the UI reads it through permissions.
     */
    private val permissionState = MutableStateFlow(BenefitsUIState())

    val permissions = permissionState.asStateFlow()

    private val eventChannel = MutableSharedFlow<Any>()
    val eventFlow = eventChannel.asSharedFlow()
    private val refreshChannel = Channel<Unit>()
    val refreshRequests = refreshChannel.receiveAsFlow()

    init {
        // Runs one load as soon as the view model is created, so callers do not have to trigger
        // the first fetch.
        loadPermissions()

    }


    /**
     * Can be called again to refresh. Each call launches its own coroutine, so overlapping calls
     * may finish in any order, and the last one to finish sets the state.
     */
    fun loadPermissions() {
        viewModelScope.launch {
            permissionState.update { it.copy(data = BenefitsData.Loading) }
            val result = account.fetchRecords()
            // Records with status 1 become active and records with status 2 become pending, while
            // any other status is dropped. A success with null data yields two empty lists.
            if (result.isSuccess) {
                permissionState.update {
                    it.copy(
                        data = BenefitsData.Loaded(
                            activePermissions = result.data?.filter { record -> record.status ==1 }
                                .orEmpty(),
                            // Pending permissions are ordered by their failure time
                            pendingPermissions = result.data?.filter { record -> record.status ==2 }
                                ?.sortedWith(compareBy<PermissionBean>{it.failureTime})?.toList().orEmpty()
                        )
                    )
                    }
            } else {
                // On failure any previously loaded lists are discarded rather than kept.
                permissionState.update { it.copy(data = BenefitsData.Idle) }
            }

        }
    }

}
