/*
 * Renders a Compose bottom-sheet for trimming audio, driven by the StateFlow in
 * AudioTrimViewModel.uiState. AudioTrimmerDialog collects that state and sends user actions back
 * to the view model: range drags go to updateTrimRange, the play button goes to startPlayback or
 * stopPlayback, and each dismissal path calls stopPlayback first when the status is Stopped. The
 * private content composables hold no state of their own. They read AudioTrimUiState and
 * isProcessing, then choose between a loading view, an error, the waveform track with its play
 * button, or an empty message. While isProcessing is true, range edits are dropped and the confirm
 * button is disabled.
 */
package app.audio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.BottomSheetDialog
import app.ui.components.defaultLoadingPage as LoadingView
import app.image2.interceptClick as consumeClicks
import app.image2.clickable as noRippleClickable
import ui.theme.AppTheme

/**
 * bottom-sheet dialog for audio trimming.
 * stops playback when the dialog hides or processing starts.
 */
@Composable
fun AudioTrimmerDialog(
    visible: Boolean,
    isProcessing: Boolean,
    viewModel: AudioTrimViewModel,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The delegated value is read again on each access, so the lambdas below see the state current
    // when they run, not the state from when they were created.
    val uiState by viewModel.uiState.collectAsState()

    // stop playback when dialog hides
    LaunchedEffect(visible) {
        // This block runs on first composition and again only when visible changes. It checks the
        // status at that moment, so a later status change by itself does not re-run it.
        if (!visible && uiState.status is RecordingStatus.Stopped) {
            viewModel.stopPlayback()
        }
    }

    // stop playback when processing starts
    LaunchedEffect(isProcessing) {
        if (isProcessing && uiState.status is RecordingStatus.Stopped) {
            viewModel.stopPlayback()
        }
    }

    val backgroundColor = AppTheme.colors.background

    // The sheet's own dismiss and the header's Cancel share the same order: stopPlayback if the
    // status is Stopped, then the caller's onDismiss.
    BottomSheetDialog(
        modifier,
        visible,
        false,
        false,
        containerColor = backgroundColor,
        onDismiss = {
            if (uiState.status is RecordingStatus.Stopped) {
                viewModel.stopPlayback()
            }
            onDismiss()
        },
    ) {
        AudioTrimmerDialogContent(
            uiState = uiState,
            isProcessing = isProcessing,
            onRangeChanged = { range ->
                viewModel.updateTrimRange(range.start, range.end)
            },
            onPlayToggle = {
                if (uiState.status is RecordingStatus.Stopped) {
                    // With status Stopped the toggle calls stopPlayback, otherwise startPlayback.
                    // PlaybackControlButton shows its Stopped icon for that same status, so the
                    // icon and the action both follow one status value.
                    viewModel.stopPlayback()
                } else {
                    viewModel.startPlayback()
                }
            },
            onConfirm = onConfirm,
            onDismiss = {
                if (uiState.status is RecordingStatus.Stopped) {
                    viewModel.stopPlayback()
                }
                onDismiss()
            },
        )
    }
}

/**
 * Lays out a fixed 300dp column with the header at the top, a section that depends on the state in
 * the middle, and the confirm button at the bottom, with 36dp gaps between them.
 */
@Composable
private fun AudioTrimmerDialogContent(
    uiState: AudioTrimUiState,
    isProcessing: Boolean,
    onRangeChanged: (SelectionRange) -> Unit,
    onPlayToggle: () -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(300.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(36.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // header
        DialogHeader(onDismiss = onDismiss)

        // The branch order matters. Loading wins over everything else, and an error takes the
        // whole area only when there is no waveform. For example, error Io with a waveform present
        // falls to the third branch, where the track is shown and WarningMessage displays the
        // error above it.
        when {
            uiState.isLoading -> {
                LoadingView()
            }

            uiState.error != null && uiState.waveform == null -> {
                ErrorContent(error = uiState.error)
            }

            uiState.waveform != null -> {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    AudioTrimmerContent(
                        uiState = uiState,
                        isProcessing = isProcessing,
                        onRangeChanged = onRangeChanged,
                        onPlayToggle = onPlayToggle,
                    )

                    // overlay on the track while processing
                    if (isProcessing) {
                        // As the later child of the Box, this overlay is drawn over the track.
                        // matchParentSize fits it to the Box the track already sized, so the
                        // overlay does not change the layout.
                        Spacer(
                            modifier =
                                Modifier
                                    .matchParentSize()
                                    .background(Color.Black.copy(alpha = 0.1f))
                                    .consumeClicks(),
                        )
                    }
                }
            }

            else -> {
                EmptyContent()
            }
        }

        // The disabled colors match the enabled ones, so while processing the button looks
        // unchanged. Only the spinner and the enabled flag differ.
        Button(
            onClick = onConfirm,
            modifier = Modifier.size(160.dp, 40.dp),
            enabled = !isProcessing,
            shape = RoundedCornerShape(50),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color.Black,
                    disabledContainerColor = Color.White,
                    disabledContentColor = Color.Black,
                ),
        ) {
            // The 12dp spinner with 6dp end padding sits before the label in the button's content
            // row.
            if (isProcessing) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(end = 6.dp).size(12.dp),
                    color = Color.Black,
                    strokeWidth = 2.dp,
                )
            }
            Text(
                text = stringResource(StringIds.audioTrimmerConfirm),
            )
        }
    }
}

/**
 * SpaceBetween puts the title on the left and Cancel on the right. Cancel calls onDismiss, which
 * in AudioTrimmerDialog stops playback first when the status is Stopped.
 */
@Composable
private fun DialogHeader(onDismiss: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(StringIds.audioTrimmerTitle),
            color = AppTheme.colors.textPrimary,
            fontWeight = FontWeight(590),
            fontSize = 18.sp,
        )
        Text(
            text = stringResource(StringIds.audioTrimmerCancel),
            modifier = Modifier.noRippleClickable(onClick = onDismiss),
            color = Color.White.copy(alpha = 0.8f),
            fontWeight = FontWeight(510),
            fontSize = 14.sp,
        )
    }
}

@Composable
private fun ColumnScope.EmptyContent() {
    // The ColumnScope receiver allows weight(1f), which gives this box the height left in the
    // 300dp column after the header, the button and the gaps, and centers the message in it.
    Box(
        modifier = Modifier.fillMaxWidth().weight(1f),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(StringIds.audioTrimmerEmpty),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
private fun ColumnScope.ErrorContent(error: ErrorState) {
    // weight(1f) fills the leftover column height, just as in EmptyContent, so the icon and
    // message sit centered between the header and the button.
    Box(
        modifier = Modifier.fillMaxWidth().weight(1f),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painterResource(DrawableIds.errorIcon),
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            Text(
                text = getErrorMessage(error),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

// sub-composables

@Composable
fun PlaybackControlButton(playbackState: RecordingStatus, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // This when covers all four statuses, so a new RecordingStatus case stops compilation here
    // until it is mapped. Idle, Starting and StatusError share the idle icon and description; only
    // Stopped has its own.
    val (icon, desc) =
        when (playbackState) {
            is RecordingStatus.Idle, is RecordingStatus.Starting, is RecordingStatus.StatusError -> {
                painterResource(DrawableIds.playbackIconIdle) to stringResource(StringIds.playbackDescriptionIdle)
            }
            is RecordingStatus.Stopped -> {
                painterResource(DrawableIds.playbackIconStopped) to stringResource(StringIds.playbackDescriptionStopped)
            }
        }

    // The caller's modifier comes before size(28.dp), so a size set by the caller, such as the
    // 64dp from AudioTrimmerContent, is applied first. The button is disabled only for
    // StatusError.
    IconButton(
        onClick = onClick,
        modifier = modifier.size(28.dp),
        enabled = playbackState !is RecordingStatus.StatusError,
    ) {
        Image(
            painter = icon,
            contentDescription = desc,
        )
    }
}

@Composable
private fun WarningMessage(error: ErrorState) {
    // Only Empty and Io produce a card. Failure and OutOfMemory render nothing here; when there is
    // no waveform, ErrorContent shows them instead.
    val isWarning =
        when (error) {
            is ErrorState.Empty, is ErrorState.Io -> true
            else -> false
        }

    if (isWarning) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(DrawableIds.errorIcon),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onErrorContainer,
                )
                Text(
                    text = getErrorMessage(error),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * This function is composable because stringResource needs a composition. Failure adds its own
 * message after the prefix, while OutOfMemory adds the fixed literal "Memory error".
 */
@Composable
private fun getErrorMessage(error: ErrorState): String =
    when (error) {
        is ErrorState.Failure -> "${stringResource(StringIds.errorFailurePrefix)}: ${error.message}"
        ErrorState.Empty -> stringResource(StringIds.errorEmpty)
        ErrorState.Io -> stringResource(StringIds.errorIo)
        ErrorState.OutOfMemory -> "${stringResource(StringIds.errorOutOfMemoryPrefix)}: Memory error"
    }

/**
 * Stacks an optional warning above an 80dp track panel. The play-button panel is the Box's last
 * child, so it is drawn over the track's left 44dp, which the track skips through its start
 * padding.
 */
@Composable
private fun AudioTrimmerContent(
    uiState: AudioTrimUiState,
    isProcessing: Boolean,
    onRangeChanged: (SelectionRange) -> Unit,
    onPlayToggle: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // This is only reached with a waveform present and loading finished, so any error here is
        // shown as a warning above the track rather than replacing it.
        uiState.error?.let { WarningMessage(it) }

        uiState.waveform?.let { waveform ->
            Box(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .fillMaxWidth()
                        .height(80.dp)
                        .background(Color(0xFF4B4765)),
            ) {
                // 22px inset, converted to dp, on both sides of the track
                val edgeInset = with(LocalDensity.current) { 22f.toDp() }
                // The start padding clears the 44dp button panel plus the inset. At density 2.0,
                // for example, 22px is 11dp, which gives 55dp start and 11dp end padding. Range
                // changes are dropped while processing, so the view model receives none during
                // that time.
                AudioTrackView(
                    waveformData = waveform,
                    selectionRange = uiState.range,
                    positionMs = uiState.positionMs,
                    onRangeChanged = { range ->
                        if (!isProcessing) onRangeChanged(range)
                    },
                    modifier = Modifier.padding(start = 44.dp + edgeInset, end = edgeInset).matchParentSize(),
                )

                // This panel uses the same background color as the track panel, and its drop
                // shadow (28dp radius, 4dp down) separates it from the waveform.
                Box(
                    modifier =
                        Modifier
                            .width(44.dp)
                            .fillMaxHeight()
                            .background(Color(0xFF4B4765))
                            .dropShadow(
                                RoundedCornerShape(4.dp),
                                Shadow(
                                    radius = 28.dp,
                                    color = Color.Black.copy(alpha = 0.3f),
                                    spread = 0.dp,
                                    offset = DpOffset(0.dp, 4.dp),
                                    alpha = 1f,
                                ),
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    PlaybackControlButton(
                        playbackState = uiState.status,
                        onClick = onPlayToggle,
                        modifier = Modifier.size(64.dp),
                    )
                }
            }
        }
    }
}
