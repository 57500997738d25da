/*
 * Shows a bottom sheet with a three-column grid of voices, where tapping a voice's avatar picks it
 * and a small round button previews its sound. The dialog keeps one ExoPlayer and two nullable
 * soundId states, playing and pending, for as long as the sheet content stays composed. The player
 * listener, the play toggle, the close icon and the visibility effect all write those states. Each
 * grid cell compares its own soundId against them to choose its border and its spinner, pause or
 * play icon. Playback stops when the sheet hides or the close icon is tapped, and the player is
 * released when the content leaves composition.
 */
package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.analytics.AnalyticsTracker as EventTracker
import app.res.ids.StringIds
import app.res.images.DrawableIds
import app.ui.components.BottomSheetDialog
import coil.compose.AsyncImage
import com.fennovia.data.model.VoiceBean
import ui.theme.AppFontFamily
import ui.theme.BodyStyle
import ui.theme.CaptionStyle
import ui.theme.LocalAppColors
import ui.theme.TitleStyle

/**
 * Selection and preview are separate: an avatar tap only reports the voice through onVoiceSelected
 * and does not hide the sheet, while the round button only drives the local player. selectedVoice
 * is matched by soundId, so a different VoiceBean instance with the same soundId still shows as
 * selected.
 */
@Composable
fun VoiceSelectionDialog(
    isVisible: Boolean,
    voiceList: List<VoiceBean>,
    selectedVoice: VoiceBean?,
    onVoiceSelected: (VoiceBean) -> Unit,
    onDismiss: () -> Unit
) {
    BottomSheetDialog(
        modifier = Modifier.navigationBarsPadding(),
        visible = isVisible,
        showDragHandle = false,
        containerColor = LocalAppColors.current.dialogBackground,
        onDismiss = onDismiss
    ) {
        val colors = LocalAppColors.current
        val context = LocalContext.current

        // Holds the soundId of the voice treated as playing, or null for none; a single string
        // means at most one cell shows the pause icon.
        var playingSoundId by remember { mutableStateOf<String?>(null) }
        // Holds the soundId whose clip is loading; it is set on a play tap and cleared on READY,
        // ENDED, the catch path or hiding, and it drives the spinner.
        var pendingSoundId by remember { mutableStateOf<String?>(null) }

        // Has no remember keys, so the player and its listener are built once and reused for every
        // preview; the listener writes straight into the two states above.
        val player = remember {
            ExoPlayer.Builder(context).build().apply {
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            // READY only clears the spinner and leaves playingSoundId as is, so
                            // the cell moves from spinner to pause icon.
                            Player.STATE_READY -> {
                                pendingSoundId = null
                            }
                            // A clip that plays to its end clears both states, so its button falls
                            // back to the play icon with no user action.
                            Player.STATE_ENDED -> {
                                playingSoundId = null
                                pendingSoundId = null
                            }
                        }
                    }

                    // Paused while ready: no voice counts as playing any more
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        // The READY check keeps a loading pause from counting, because isPlaying
                        // is also false while the player is buffering a newly started clip.
                        if (!isPlaying && this@apply.playbackState == Player.STATE_READY) {
                            playingSoundId = null
                        }
                    }
                })
            }
        }

        // Keyed on the player, so this stop and release runs only when the sheet content leaves
        // composition.
        DisposableEffect(player) {
            // Stop comes before release; after release the player must not be used again, which
            // the remember scope guarantees because the player leaves with the content.
            onDispose {
                player.stop()
                player.release()
            }
        }

        // Reruns on each change of isVisible but acts only on false, so hiding the sheet by any
        // route stops sound and resets both states, and reopening shows plain play icons.
        LaunchedEffect(isVisible) {
            if (!isVisible) {
                player.stop()
                playingSoundId = null
                pendingSoundId = null
            }
        }

        Column(
            modifier = Modifier
                .navigationBarsPadding()
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(StringIds.voice_selection_title),
                    style = TitleStyle.copy(color = colors.secondaryText, fontWeight = FontWeight.Bold)
                )
                // Unspecified tint keeps the drawable's own colors instead of recoloring the close
                // icon.
                Icon(
                    painter = painterResource(id = DrawableIds.ic_close),
                    contentDescription = "Close",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Stopping and clearing before onDismiss silences the preview at the
                            // tap instead of waiting for the parent to flip isVisible.
                            player.stop()
                            playingSoundId = null
                            pendingSoundId = null
                            onDismiss()
                        },
                    tint = Color.Unspecified
                )
            }

            // Voice List Grid
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Flags are derived per cell by soundId equality; for example, just after tapping
                // voice "a", both playingSoundId and pendingSoundId are "a", so only cell "a" has
                // isPlaying and isPending true. Voices sharing a soundId would light up together.
                items(voiceList) { voice ->
                    val isSelected = selectedVoice?.soundId == voice.soundId
                    val isPlaying = playingSoundId == voice.soundId
                    val isPending = pendingSoundId == voice.soundId

                    VoiceItem(
                        voice = voice,
                        isSelected = isSelected,
                        isPlaying = isPlaying,
                        isPending = isPending,
                        onPlayToggle = {
                            if (playingSoundId == voice.soundId) {
                                // Tapping the voice that is playing pauses it and clears
                                // playingSoundId at once; a later tap on the same voice takes the
                                // else branch, which stops the player and reloads the clip from
                                // the start.
                                player.pause()
                                playingSoundId = null
                            } else {
                                try {
                                    // Pending is set first so the spinner appears immediately.
                                    // stop() drops any previous clip before the new item is set,
                                    // prepared and played, and playingSoundId is set before
                                    // playback really starts. The READY callback then clears only
                                    // pending, turning the spinner into a pause icon.
                                    pendingSoundId = voice.soundId
                                    player.stop()
                                    val source = MediaItem.fromUri(voice.soundUrl)
                                    player.setMediaItem(source)
                                    player.prepare()
                                    player.play()
                                    playingSoundId = voice.soundId
                                } catch (e: Exception) {
                                    // Only exceptions thrown by these calls land here; both states
                                    // are cleared so the button shows play again, and the error is
                                    // just printed.
                                    e.printStackTrace()
                                    playingSoundId = null
                                    pendingSoundId = null
                                }
                            }
                        },
                        onSelect = {
                            EventTracker.trackEvent("Creative", "AA_SelectVoice", voice.soundId)
                            onVoiceSelected(voice)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Holds no state of its own and renders only from its arguments. The avatar square and the 20dp
 * round button are its two tap targets, and the first calls onSelect while the second calls
 * onPlayToggle.
 */
@Composable
private fun VoiceItem(
    voice: VoiceBean,
    isSelected: Boolean,
    isPlaying: Boolean,
    isPending: Boolean,
    onPlayToggle: () -> Unit,
    onSelect: () -> Unit
) {
    val colors = LocalAppColors.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (isSelected) {
                    // An unselected cell adds an empty Modifier, so the rest of the chain,
                    // background and padding, is the same in both cases.
                    Modifier.border(2.dp, Color.White, RoundedCornerShape(12.dp))
                } else {
                    Modifier
                }
            )
            .background(Color(0xFF1A1A1F), RoundedCornerShape(12.dp))
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Avatar, tapping it selects the voice
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .clickable { onSelect() },
            contentAlignment = Alignment.Center
        ) {
            // Coil loads avatarIcon. The placeholder drawable is shown while loading and also on
            // failure, and Crop fills the square set by aspectRatio(1f).
            AsyncImage(
                model = voice.avatarIcon,
                contentDescription = voice.voiceName,
                modifier = Modifier.fillMaxSize(),
                placeholder = painterResource(id = DrawableIds.ic_voice_placeholder),
                error = painterResource(id = DrawableIds.ic_voice_placeholder),
                contentScale = ContentScale.Crop
            )

            // Voice Name over a gradient at the bottom of the avatar
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
                    .padding(vertical = 3.dp),
                contentAlignment = Alignment.Center
            ) {
                // A long name is cut to one line with an ellipsis so the gradient strip keeps a
                // fixed height.
                Text(
                    text = voice.voiceName,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = BodyStyle.copy(
                        color = colors.primaryText,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = AppFontFamily
                    )
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A weight of 1f lets the label take all the width left after the fixed 20dp button,
            // and its ellipsis keeps the button on the same row.
            Text(
                text = stringResource(StringIds.voice_item_label),
                modifier = Modifier.weight(1f),
                letterSpacing = 0.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = CaptionStyle.copy(
                    color = colors.secondaryText,
                    fontWeight = FontWeight.Normal,
                    fontFamily = AppFontFamily
                )
            )

            // Play button: spinner while loading, otherwise pause or play icon
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .background(Color.White, CircleShape)
                    .clickable(onClick = onPlayToggle),
                contentAlignment = Alignment.Center
            ) {
                // Pending is tested before playing because right after a play tap both flags are
                // true for the same cell, and the spinner must win until READY.
                if (isPending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(10.dp),
                        color = Color.Black,
                        strokeWidth = 1.dp
                    )
                } else if (isPlaying) {
                    // Uses the platform's built-in pause drawable, tinted black to show on the
                    // white circle.
                    Icon(
                        painter = painterResource(id = android.R.drawable.ic_media_pause),
                        contentDescription = "Pause",
                        modifier = Modifier.size(10.dp),
                        tint = Color.Black
                    )
                } else {
                    // Shown when the cell is neither loading nor playing, which includes paused,
                    // ended and failed previews.
                    Icon(
                        painter = painterResource(id = android.R.drawable.ic_media_play),
                        contentDescription = "Play",
                        modifier = Modifier.size(10.dp),
                        tint = Color.Black
                    )
                }
            }
        }
    }
}
