/*
 * Tracks whether the current lifecycle owner is at least RESUMED in a saveable Compose state, and
 * restarts a coroutine effect each time that flag changes. A lifecycle observer is registered for
 * each owner and removed through LifecycleObserverHandle. It writes the flag from the target state
 * of each event. The effect is keyed on the flag and runs the block only when the flag becomes
 * true, so leaving RESUMED cancels a running block.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] each time the current lifecycle owner reaches the RESUMED state.
 */
@Composable
fun LaunchedResumedEffect(block: suspend CoroutineScope.() -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val resumed = rememberSaveable { createResumedState() }

    DisposableEffect(lifecycleOwner) { bindLifecycleObserver(lifecycleOwner, resumed, this) }

    // Reading the flag here makes it the effect key, so each flip cancels the previous coroutine
    // and starts a new one.
    LaunchedEffect(isResumed(resumed)) {
        if (isResumedValue(resumed)) {
            block()
        }
    }
}

private fun createResumedState(): MutableState<Boolean> = mutableStateOf(false)

private fun isResumed(resumed: MutableState<Boolean>): Boolean = resumed.value

private fun setResumed(
    resumed: MutableState<Boolean>,
    value: Boolean,
) {
    resumed.value = value
}

private fun bindLifecycleObserver(
    owner: LifecycleOwner,
    resumed: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { lifecycleOwner, event -> onLifecycleEvent(resumed, lifecycleOwner, event) }
    owner.lifecycle.addObserver(observer)
    return LifecycleObserverHandle(owner, observer)
}

private fun onLifecycleEvent(
    resumed: MutableState<Boolean>,
    owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // ON_RESUME targets RESUMED and yields true, while ON_PAUSE targets STARTED and yields false.
    setResumed(resumed, event.targetState.isAtLeast(Lifecycle.State.RESUMED))
}

private fun isResumedValue(resumed: MutableState<Boolean>): Boolean = isResumed(resumed)
