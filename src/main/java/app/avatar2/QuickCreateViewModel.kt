/*
 * Mirrors the user's VIP info as state that starts collecting at once, showing an empty
 * UserVipInfo until the repository emits. Refreshes run through the repository on demand, and a
 * new call cancels the one still running.
 */
package app.avatar2

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.product.UserVipInfo
import app.billing.product.UserVipRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class QuickCreateViewModel @Inject constructor(
    private val user: UserVipRepository,
    private val application: Application,
) : ViewModel() {

    val userState = user.vipInfoFlow.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        UserVipInfo()
    )

    private var refreshJob: Job? = null


    /** 刷新用户信息 */
    fun refreshUser() {
        // Cancelling first leaves only the newest refresh running when calls overlap.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            user.refresh()
        }
    }
}
