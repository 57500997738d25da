/*
 * Exposes a user's VIP info as observable state and as a one-time event stream for the screen. On
 * creation it reads the cached flag once: when the flag is true it runs initTask, and otherwise it
 * queues a single true on vipState. uiState mirrors the repository's flow from creation onward,
 * and refresh asks the repository to reload.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.product.HomeViewModel as InitTask
import app.billing.product.UserVipInfo
import app.billing.product.UserVipRepository
import com.fennovia.data.datestore.CachedDataStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted.Companion.Eagerly
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class VipStateViewModel @Inject constructor(
    private val vipStateUseCase: UserVipRepository,
    private val cachedDataStore: CachedDataStore,
    private val initTask: InitTask,
    private val application: Application,
) : ViewModel() {

    /**
     * Holds the most recent refresh coroutine so that a new call can cancel it before starting
     * another.
     */
    var updateJob: Job? = null

    /**
     * The true event from init waits for the screen's collector, which may subscribe after init
     * has read the flag, and reaches it once.
     */
    private val mutableVipState = Channel<Boolean>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each sent value to only one collector, so a second collector would not
     * receive the same event.
     */
    val vipState = mutableVipState.receiveAsFlow()

    init {
        // first() reads only the current flag value and then stops collecting, so later changes to
        // the flag do not run this branch again.
        viewModelScope.launch {
            // 标志为 true 时执行初始化任务, 否则发出一次 true 事件
            if (cachedDataStore.flagFlow.first() == true) {
                initTask.dispatchAction()
            } else {
                mutableVipState.send(true)
            }
        }
    }

    /**
     * Eagerly starts collecting at creation and keeps going until the ViewModel is cleared; until
     * the repository emits, readers get a default UserVipInfo().
     */
    val uiState =
        vipStateUseCase.vipInfoFlow.stateIn(
            started = Eagerly,
            scope = viewModelScope,
            initialValue = UserVipInfo()
        )

    fun refresh() {
        // Cancelling first means rapid repeated calls do not leave older refreshes running
        // alongside the newest one.
        updateJob?.cancel()
        updateJob = viewModelScope.launch {
            vipStateUseCase.refresh()
        }
    }
}
