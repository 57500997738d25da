/*
 * Calls the given callback whenever the player's playback state changes to ended.
 */
package video

import androidx.media3.common.Player

public class PlaybackEndListener(private val onPlayEnd: () -> Unit) : Player.Listener {
    public override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        // 4 is Player.STATE_ENDED.
        if (state == 4) {
            onPlayEnd.invoke()
        }
    }
}
