/*
 * Two composables that play video through an ExoPlayer shown in an inflated PlayerView inside
 * AndroidView. Each builds its player once with remember, pauses, resumes and releases it through
 * a lifecycle observer in a DisposableEffect, and releases it when leaving composition.
 * VideoBackground loads a raw resource up front and loops it unless an end callback is given.
 * VideoUriPreview starts empty and loads media whenever its URI changes.
 */
package video

import android.content.ContentResolver
import android.net.Uri
import android.view.LayoutInflater
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.ui.R
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

@Composable
fun VideoBackground(
    resId: Int,
    modifier: Modifier = Modifier,
    onEnded: (() -> Unit)? = null,
) {
    val context = LocalContext.current

    // -- Lifecycle --
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle

    // Looping with REPEAT_MODE_ALL would never reach STATE_ENDED, so repeat is switched off
    // whenever a caller supplies onEnded.
    val finalRepeatMode = if (onEnded != null) Player.REPEAT_MODE_OFF else Player.REPEAT_MODE_ALL

    // Built once without keys, so a later resId, onEnded or repeat mode is ignored; the listener
    // keeps the first onEnded.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build()
            .apply {
                // Addresses the raw resource by its numeric ID, used as the URI path under the
                // android.resource scheme.
                val rawPath = Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .path(resId.toString())
                    .build()

                setMediaItem(MediaItem.fromUri(rawPath))
                repeatMode = finalRepeatMode
                volume = 0f
                playWhenReady = true

                addListener(
                    object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            if (playbackState == Player.STATE_ENDED) {
                                onEnded?.invoke()
                            }
                        }
                    },
                )

                prepare()
            }
    }

    // Remembered so the AndroidView factory gets the same view across recompositions; zoom fills
    // the area and crops, and clipToBounds keeps the overflow inside the modifier bounds.
    val playerView: PlayerView =
        remember {
            val view = LayoutInflater
                .from(context)
                .inflate(R.layout.player_view, null, false) as PlayerView

            return@remember view.apply {
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                setBackgroundColor(Color.Black.toArgb())

                player = exoPlayer
            }
        }

    // Keyed on lifecycle, so a new owner swaps the observer; disposing also releases the player,
    // which must not be used after leaving composition.
    DisposableEffect(lifecycle) {
        val observer =
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                    Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                    Lifecycle.Event.ON_DESTROY -> exoPlayer.release()
                    else -> {
                    }
                }
            }

        lifecycle.addObserver(observer)

        onDispose {
            lifecycle.removeObserver(observer)
            exoPlayer.release()
        }
    }

    AndroidView(
        factory = {
            playerView
        },
        modifier = modifier.clipToBounds(),
    )
}

@Composable
fun VideoUriPreview(
    uri: String,
    volume: Float = 0.8f,
    modifier: Modifier,
    onEnded: () -> Unit = {},
) {
    val context = LocalContext.current

    // -- Lifecycle --
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle

    val exoPlayer = remember {
        ExoPlayer.Builder(context).setMediaSourceFactory(
            DefaultMediaSourceFactory(
                context,
            ).experimentalParseSubtitlesDuringExtraction(true),
        ).build()
            .apply {
                // Repeats the single item endlessly, so STATE_ENDED is never reached; this.volume
                // sets the player's property from the parameter of the same name.
                repeatMode = Player.REPEAT_MODE_ONE
                this.volume = volume
                playWhenReady = true
                // Prepared before any media item exists; the item and a second prepare come from
                // the LaunchedEffect below.
                prepare()
            }
    }

    DisposableEffect(lifecycle) {
        val observer =
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                    Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                    Lifecycle.Event.ON_DESTROY -> exoPlayer.release()
                    else -> {
                    }
                }
            }

        lifecycle.addObserver(observer)

        onDispose {
            lifecycle.removeObserver(observer)
            exoPlayer.release()
        }
    }

    // Runs on first composition and again whenever uri changes, replacing the item and adding one
    // new listener per run.
    LaunchedEffect(uri) {
        exoPlayer.setMediaItem(
            MediaItem.fromUri(uri),
        )

        // onEnded is passed as the first-frame callback, so it fires when the new item renders its
        // first frame, not at playback end.
        exoPlayer.addListener(FirstFrameListener(onFirstFrame = onEnded, exoPlayer))

        exoPlayer.prepare()
    }

    AndroidView(
        factory = {
            val view =
                LayoutInflater
                    .from(context)
                    .inflate(R.layout.player_view, null, false) as PlayerView

            return@AndroidView view.also {
                it.useController = false
                // Fit keeps the whole frame visible, letterboxing when aspect ratios differ.
                it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                it.player = exoPlayer
            }
        },
        modifier = modifier.clipToBounds(),
    )
}
