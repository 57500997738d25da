/*
 * Player listener that runs a callback on the first rendered frame, then unregisters itself so the
 * callback fires once.
 */
package video

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class FirstFrameListener(
    private val onFirstFrame: () -> Unit,
    private val player: ExoPlayer,
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        onFirstFrame.invoke()
        player.removeListener(this)
    }
}
