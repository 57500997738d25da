/*
 * A dispose action that reports false through the callback, then stops and releases the player,
 * which is unusable afterwards.
 */
package app.mivora

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaseListener(private val callback: (Boolean) -> Unit, private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        callback(false)
        player.stop()
        player.release()
    }
}
