/*
 * When a composition effect ends, removes the observer from the owner's lifecycle and releases the
 * player it was given directly; release here is not wrapped in runCatching.
 */
package video

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

public class TemplatePlayerDisposable(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver, private val player: ExoPlayer) : DisposableEffectResult {
    public override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        player.release()
    }
}
