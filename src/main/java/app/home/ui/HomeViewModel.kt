/*
 * Holds home-level user state. VIP info and a new-version flag become StateFlows that start at
 * once and report defaults (an empty UserVipInfo and false) until their sources emit. The cached
 * string flow is passed through as is, and refreshVipState asks the repository to refresh inside
 * viewModelScope.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fennovia.data.datestore.CachedDataStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.billing.product.AppVersionUseCase
import app.billing.product.UserVipInfo
import app.billing.product.UserVipRepository

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val appVersionUseCase: AppVersionUseCase,
    private val userVipStateUseCase: UserVipRepository,
    private val cachedDataStore: CachedDataStore,
    private val application: Application,
) : ViewModel() {

    private var loadJob: Job? = null
    private val vipStateFlow: StateFlow<UserVipInfo> = userVipStateUseCase
        .vipInfoFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, UserVipInfo())
    private val appVersionFlow: StateFlow<Boolean> = appVersionUseCase.hasNewVersionFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun getCachedDataFlow() = cachedDataStore.stringFlow
    fun getAppVersionFlow() = appVersionFlow
    fun getVipStateFlow() = vipStateFlow

    // Cancels any running refresh before starting a new one.
    fun refreshVipState() {
        // Cancelling first keeps at most one refresh running, so rapid calls end with only the
        // latest refresh.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            userVipStateUseCase.refresh()
        }
    }

}
