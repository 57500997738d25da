/*
 * When a composition effect ends, removes the observer from the lifecycle and then releases
 * whichever player the shared state currently holds, if it holds one.
 */
package video

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

public class UrlPlayerDisposable(private val lifecycle: Lifecycle, private val observer: LifecycleEventObserver, private val state: MutableState<ExoPlayer?>) : DisposableEffectResult {
    public override fun dispose() {
        lifecycle.removeObserver(observer)
        // runCatching swallows any exception from release.
        runCatching { state.value?.release() }
    }
}
