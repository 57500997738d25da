/*
 * Keeps Compose-observable loading and failed flags and a replaying event flow; loadContent
 * switches to the main dispatcher and collects that flow.
 */
package app.webcontent

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class WebContentLoader(
    val scope: CoroutineScope
) {
    /**
     * replay = 1 hands the most recently emitted event to each new collector.
     */
    val events: MutableSharedFlow<LoadEvent> =
        MutableSharedFlow(replay = 1)

    private val loadingState: MutableState<Boolean> =
        mutableStateOf(false)

    private val failedState: MutableState<Boolean> =
        mutableStateOf(false)

    val isLoading: Boolean
        get() = loadingState.value

    interface LoadEvent

    fun setLoading(value: Boolean) {
        loadingState.value = value
    }

    fun setFailed(value: Boolean) {
        failedState.value = value
    }

    suspend fun loadContent(view: WebView) {
        withContext(Dispatchers.Main) {

            // Collecting a SharedFlow never completes, so loadContent stays suspended until its
            // coroutine is cancelled.
            events.collect {
                // Collected events are not acted upon.
            }
        }
    }
}
