package app.billing.product

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The steps of the start-up session that wait for a screen to hand the turn back. */
data object DispatchStart
data object DispatchRefresh
data object DispatchRequest
data object DispatchSync
data object DispatchAction
data object DispatchDeeplink

/**
 * Runs one start-up session at a time; the session waits with [dispatchAwait] until the pop-up it
 * showed hands the turn back with [dispatch]. A turn handed back before it is awaited is kept.
 */
abstract class BaseViewModel : ViewModel() {

    private val dispatched = MutableStateFlow<Set<Any>>(emptySet())

    var isBusy = false
        private set

    fun dispatch(action: Any) {
        dispatched.update { it + action }
    }

    suspend fun dispatchAwait(action: Any) {
        dispatched.first { action in it }
        dispatched.update { it - action }
    }

    fun runSession(session: String, block: suspend CoroutineScope.() -> Unit) {
        if (isBusy) return
        isBusy = true
        viewModelScope.launch {
            try {
                coroutineScope(block)
            } finally {
                isBusy = false
            }
        }
    }
}
