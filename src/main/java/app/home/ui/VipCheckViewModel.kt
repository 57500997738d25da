/*
 * Reads the current VIP info once, sets a cached flag, runs the caller's back action and then
 * dispatches the sync step. All of these steps run in order in a single viewModelScope coroutine.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.product.HomeViewModel
import app.billing.product.UserVipRepository
import com.fennovia.data.datestore.CachedDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class VipCheckViewModel @Inject constructor(
    private val cachedDataStore: CachedDataStore,
    private val userVipStateUseCase: UserVipRepository,
    private val initTaskQueueSingleton: HomeViewModel
) : ViewModel() {
    fun checkVipThenBack(onBack: () -> Unit) {
        viewModelScope.launch {
            // first() suspends until the flow emits, takes only that one value, and then stops
            // collecting.
            val info = userVipStateUseCase.vipInfoFlow.first()
            val isVip = info?.isVip
            cachedDataStore.enableFlag()
            // Runs after enableFlag returns and before dispatchSync, on the main dispatcher that
            // viewModelScope uses.
            onBack()
            initTaskQueueSingleton.dispatchSync()
        }
    }
}
