/*
 * Compose video players built on ExoPlayer, each shown through a PlayerView hosted in AndroidView.
 * VideoTemplatePlayer builds its player inside remember keyed on context and url and draws it over
 * an image loaded from the same url. VideoPreviewPlayer and VideoUrlPlayer instead build theirs in
 * a DisposableEffect and publish it through a MutableState that the view reads on each update.
 * Each one pauses and plays with the host lifecycle through a LifecycleEventObserver and returns a
 * disposable that removes that observer and releases the player.
 */
package video

import android.view.LayoutInflater
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.image2.ImageLoaders.rememberCacheAsyncImage as rememberImagePainter
import media.MediaCacheManager
import androidx.media3.exoplayer.DefaultRenderersFactory as PlayerRenderers
import res.PlayerLayouts

/**
 * looping is the autoplay switch here: it sets playWhenReady, and the LaunchedEffect and the
 * ON_RESUME handler play only when it is true; repeat mode is chosen separately from url and
 * onPlayEnd.
 */
@Composable
public fun VideoTemplatePlayer(
    modifier: Modifier = Modifier,
    url: String,
    volume: Float = 0.8F,
    looping: Boolean = true,
    sizeFill: Boolean = true,
    onFirstFrame: () -> Unit = { },
    onPlayEnd: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Keyed only on context and url, so later changes to volume or the callbacks do not rebuild
    // the player, and the listener keeps the lambdas captured when it was built.
    val player = remember(context, url) {
        val exoPlayer = ExoPlayer.Builder(context)
            .setRenderersFactory(PlayerRenderers(context).setEnableDecoderFallback(true))
            .build()
        exoPlayer.setMediaSource(MediaCacheManager.buildMediaSource(context, url))
        exoPlayer.volume = volume
        // Clips with an end callback, and nsfw.mp4 clips, play once; all others repeat
        exoPlayer.repeatMode = if (url.contains("nsfw.mp4") || onPlayEnd != null) Player.REPEAT_MODE_OFF else Player.REPEAT_MODE_ALL
        // With looping false the player is prepared but stays paused.
        exoPlayer.playWhenReady = looping
        exoPlayer.prepare()
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                if (state == Player.STATE_ENDED) {
                    onPlayEnd?.invoke()
                }
            }

            override fun onRenderedFirstFrame() {
                super.onRenderedFirstFrame()
                onFirstFrame.invoke()
            }

            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                // On error code 2004 the source is rebuilt and prepared again
                if (error.errorCode == 2004) {
                    // The failed source is dropped and a fresh one is built from the same url;
                    // play is called again only when looping, as at startup.
                    exoPlayer.stop()
                    exoPlayer.clearMediaItems()
                    exoPlayer.setMediaSource(MediaCacheManager.buildMediaSource(context, url))
                    exoPlayer.prepare()
                    if (looping) {
                        exoPlayer.play()
                    }
                }
            }
        })
        exoPlayer
    }
    // Remembered without keys, so the view and sizeFill come from the first composition; the
    // player is bound again on each update.
    val playerView = remember {
        (LayoutInflater.from(context).inflate(PlayerLayouts.playerView, null, false) as PlayerView).apply {
            useController = false
            // 0 is a fully transparent ARGB colour, so the background and shutter let the image
            // underneath show until video frames are drawn.
            setBackgroundColor(0)
            setShutterBackgroundColor(0)
            // With sizeFill the width is fixed and the height follows the video's aspect ratio;
            // otherwise the video is zoomed to fill, and clipToBounds crops any overflow.
            resizeMode = if (sizeFill) AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH else AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            this.player = player
        }
    }
    // Runs on first composition and on each change of looping, so toggling looping plays or pauses
    // the current player.
    LaunchedEffect(looping) { if (looping) player.play() else player.pause() }
    // player changes whenever url does, so a new url disposes the old player and its observer
    // before a fresh observer is registered for the new one.
    DisposableEffect(owner, player) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> player.pause()
                // Resumes only when looping is true, matching the LaunchedEffect above.
                Lifecycle.Event.ON_RESUME -> { if (looping) player.play() }
                Lifecycle.Event.ON_DESTROY -> player.release()
                else -> { }
            }
        }
        owner.lifecycle.addObserver(observer)
        // Removes the observer and releases the player when the lifecycle owner or player changes
        // or this leaves composition.
        TemplatePlayerDisposable(owner, observer, player)
    }
    // The image is drawn first and the transparent video view over it, so the image shows until
    // the video's first frame renders.
    Box(modifier = modifier.clipToBounds(), contentAlignment = Alignment.Center) {
        Image(
            painter = rememberImagePainter(url, placeholder = null, contentScale = ContentScale.Crop),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        // update rebinds on every recomposition because the remembered view outlives a player
        // rebuilt for a new url.
        AndroidView(factory = { playerView }, modifier = Modifier.matchParentSize(), update = { it.player = player })
    }
}

/**
 * Plays a uri as a MediaItem on endless repeat at volume 0.8, starting as soon as it is prepared,
 * with the fast-forward, rewind, skip, shuffle, subtitle and VR buttons hidden.
 */
@Composable
public fun VideoPreviewPlayer(uri: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val playerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // When uri changes, the previous effect is disposed first, releasing the player then held in
    // playerState, before this builds the next one; writing the state before that disposal would
    // release the new player instead.
    DisposableEffect(uri) {
        val player = ExoPlayer.Builder(context)
            .setRenderersFactory(PlayerRenderers(context).setEnableDecoderFallback(true))
            .build()
        val mediaItem = MediaItem.fromUri(uri)
        player.setMediaItem(mediaItem)
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.volume = 0.8F
        player.playWhenReady = true
        player.prepare()
        // Writing the state recomposes the Box, which creates the view once a player exists.
        playerState.value = player
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Reads the state when the event arrives, so it acts on whichever player is
                // current.
                Lifecycle.Event.ON_PAUSE -> playerState.value?.pause()
                Lifecycle.Event.ON_RESUME -> playerState.value?.play()
                else -> { }
            }
        }
        lifecycle.addObserver(observer)
        PreviewPlayerDisposable(lifecycle, observer, playerState)
    }
    Box(modifier = modifier.clipToBounds()) {
        // Nothing is shown until the effect has stored a player.
        if (playerState.value != null) {
            AndroidView(
                factory = {
                    PlayerView(context).apply {
                        // The player is bound when the view is created and again on each update.
                        this.player = playerState.value
                        this.setShowFastForwardButton(false)
                        this.setShowSubtitleButton(false)
                        this.setShowNextButton(false)
                        this.setShowPreviousButton(false)
                        this.setShowShuffleButton(false)
                        this.setShowRewindButton(false)
                        this.setShowVrButton(false)
                        this.setShowPlayButtonIfPlaybackIsSuppressed(false)
                        this.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    }
                },
                modifier = Modifier.matchParentSize(),
                update = { it.player = playerState.value }
            )
        }
    }
}

/**
 * Muted player driven by the paused and restart flags. onPlayEnd fires through
 * PlaybackEndListener, but with looping true the repeat mode is ALL, so playback does not reach
 * the ended state.
 */
@Composable
public fun VideoUrlPlayer(
    rawVideoUrl: String,
    modifier: Modifier = Modifier,
    paused: Boolean = false,
    restart: Boolean = false,
    looping: Boolean = true,
    onPlayEnd: () -> Unit
) {
    val context = LocalContext.current
    val playerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed only on rawVideoUrl; looping and onPlayEnd are read just when the effect runs, so
    // later changes to them do not reach an existing player.
    DisposableEffect(rawVideoUrl) {
        val player = ExoPlayer.Builder(context)
            .setRenderersFactory(PlayerRenderers(context).setEnableDecoderFallback(true))
            .build()
        player.setMediaSource(MediaCacheManager.buildMediaSource(context, rawVideoUrl))
        player.repeatMode = if (looping) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        player.volume = 0.0F
        player.addListener(PlaybackEndListener(onPlayEnd))
        // playWhenReady is left at its default, so playback starts only when the paused effect or
        // ON_RESUME calls play.
        player.prepare()
        playerState.value = player
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> playerState.value?.pause()
                Lifecycle.Event.ON_RESUME -> playerState.value?.play()
                else -> { }
            }
        }
        lifecycle.addObserver(observer)
        UrlPlayerDisposable(lifecycle, observer, playerState)
    }
    // Remembered once and kept across url changes; the current player is bound in both factory and
    // update.
    val playerView = remember {
        (LayoutInflater.from(context).inflate(PlayerLayouts.playerView, null, false) as PlayerView).apply {
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            setBackgroundColor(Color.Black.toArgb())
            setShutterBackgroundColor(Color.Black.toArgb())
        }
    }
    AndroidView(
        factory = { playerView.player = playerState.value; playerView },
        modifier = modifier.clipToBounds(),
        update = { it.player = playerState.value }
    )
    // Also runs on first composition, where restart false issues a pause; the paused effect below
    // can then start playback again.
    LaunchedEffect(restart) {
        if (restart) {
            // Seeking to 0 lets a finished, non-looping clip play again from the start.
            playerState.value?.seekTo(0L)
            playerState.value?.play()
        } else {
            playerState.value?.pause()
        }
    }
    // When paused is false this is what starts playback, since the player is built without
    // playWhenReady.
    LaunchedEffect(paused) { if (paused) playerState.value?.pause() else playerState.value?.play() }
}
