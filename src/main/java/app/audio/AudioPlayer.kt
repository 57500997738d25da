/*
 * Plays one clipped range of an audio URI through a Media3 ExoPlayer and reports position and
 * completion through callbacks. play releases any previous player, then builds and prepares a
 * fresh one for the clip but leaves it paused. resumePlayback starts it along with a coroutine
 * that polls position about every 16 ms on the main dispatcher. Completion fires from the player's
 * ended state or from the poller reaching clipEnd, and pause, player errors and release all stop
 * the poller. Set the callbacks before resumePlayback, since the listener and poller read them
 * when they fire.
 */
package app.audio

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Audio player using Media3 ExoPlayer that plays a clipped range of a file
 * with millisecond precision, pause/resume and progress callbacks.
 */
class AudioPlayer(
    private val context: Context,
    private val coroutineScope: CoroutineScope
) {
    private var player: ExoPlayer? = null
    private var progressJob: Job? = null
    private var onProgress: ((Long) -> Unit)? = null
    private var onCompletion: (() -> Unit)? = null
    
    /**
     * Absolute clip bounds in milliseconds, kept so the poller can turn clip-relative positions
     * into file positions and detect the end.
     */
    private var clipStart: Long = 0L
    private var clipEnd: Long = 0L
    
    /**
     * Load the audio clip from start to end in millisecond precision.
     * Playback begins with [resumePlayback].
     */
    fun play(audioUri: Uri, startMs: Long, endMs: Long) {
        // Drops the old player and its poller first, so no earlier ExoPlayer keeps playing or
        // holding decoder resources once the fields are reused.
        release()
        
        clipStart = startMs
        clipEnd = endMs
        
        val newPlayer = ExoPlayer.Builder(context).build()
        val clippingConfig = MediaItem.ClippingConfiguration.Builder()
            .setStartPositionMs(startMs)
            .setEndPositionMs(endMs)
            .build()
        
        val mediaItem = MediaItem.Builder()
            .setUri(audioUri)
            .setClippingConfiguration(clippingConfig)
            .build()
        
        newPlayer.setMediaItem(mediaItem)
        newPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    cancelProgressJob()
                    onCompletion?.invoke()
                }
            }
            
            override fun onPlayerError(error: PlaybackException) {
                cancelProgressJob()
            }
        })
        
        // Only starts loading; nothing is heard until resumePlayback calls play on this player.
        newPlayer.prepare()
        player = newPlayer
    }
    
    /**
     * Pause the playback.
     */
    fun pausePlayback() {
        player?.let {
            it.pause()
            cancelProgressJob()
        }
    }
    
    /**
     * Resume the playback.
     */
    fun resumePlayback() {
        player?.let {
            it.play()
            startProgressTracking()
        }
    }
    
    /**
     * Release all resources and stop playback.
     */
    fun release() {
        cancelProgressJob()
        player?.release()
        player = null
    }
    
    /**
     * Set callback for playback completion.
     */
    fun setOnCompletion(callback: () -> Unit) {
        onCompletion = callback
    }
    
    /**
     * Set callback for progress updates (called ~60fps).
     */
    fun setOnProgress(callback: (Long) -> Unit) {
        onProgress = callback
    }
    
    /**
     * Start monitoring playback progress at 60fps precision.
     */
    private fun startProgressTracking() {
        // Cancelling first keeps repeated resume calls from running two pollers at once.
        cancelProgressJob()
        
        progressJob = coroutineScope.launch(Dispatchers.Main) {
            while (isActive) {
                player?.let { p ->
                    if (p.isPlaying) {
                        // A clipped item reports position from the clip start, so with clipStart
                        // 5000 and a player position of 1200 this reports 6200; with clipEnd 8000,
                        // the end is hit at player position 3000.
                        val currentPosition = clipStart + p.currentPosition
                        onProgress?.invoke(currentPosition)
                        
                        // Check if reached end
                        if (currentPosition >= clipEnd) {
                            p.pause()
                            cancelProgressJob()
                            onCompletion?.invoke()
                            // The job was already cancelled just above, and this return leaves the
                            // loop at once instead of waiting for the next suspension point.
                            return@launch
                        }
                    }
                }
                delay(16) // ~60 FPS
            }
        }
    }
    
    private fun cancelProgressJob() {
        progressJob?.cancel()
        progressJob = null
    }
}
