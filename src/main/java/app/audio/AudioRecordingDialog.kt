/*
 * Shows a bottom sheet that records audio through AudioRecordingViewModel and hands the finished
 * File back to the caller. The dialog collects the view model's uiState flow and redraws the
 * timer, the waveform or hint, and the record button from it. Tapping the button starts or stops
 * recording. A stop that returns a file calls onRecordingComplete and then onDismiss. Side effects
 * stop recording at 360,000 ms, show a toast and close on any error, and cancel recording if the
 * content leaves composition mid-recording. RecordButton and RecordingTimer only draw the values
 * the dialog passes in.
 */
package app.audio

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image2.clickable as clickableText
import app.res.ids.StringIds
import app.ui.components.BottomSheetDialog
import app.ui.components.showErrorToast
import java.io.File
import ui.theme.LocalAppColors
import ui.theme.bodyTextStyle
import ui.theme.captionTextStyle

/**
 * The caller owns visibility through show. Every path that returns a file calls
 * onRecordingComplete before onDismiss, so the file is delivered before the close request.
 */
@Composable
fun AudioRecordingDialog(
    show: Boolean,
    viewModel: AudioRecordingViewModel,
    onDismiss: () -> Unit,
    onRecordingComplete: (File) -> Unit
) {
    BottomSheetDialog(
        modifier = Modifier,
        visible = show,
        onDismiss = onDismiss,
        containerColor = LocalAppColors.current.surface
    ) {
        // The context is kept because the effects and the click handler below run outside
        // composition, where stringResource cannot be called. They use context.getString instead.
        val context = LocalContext.current
        val uiState by viewModel.uiState.collectAsState()
        
        // Auto-stop recording after 6 minutes
        val isOverLimit by remember(uiState.isRecording, uiState.elapsedTimeMs) {
            // The remember keys rebuild this derived state each time elapsedTimeMs changes, but
            // the Boolean only changes when the limit is crossed. For example, 359,999 ms gives
            // false and 360,000 ms gives true.
            derivedStateOf {
                uiState.isRecording && uiState.elapsedTimeMs >= 360_000L
            }
        }
        // Keyed on the Boolean, this effect restarts only when it flips, so stopRecording runs
        // once on the false-to-true change. Callbacks fire only if stopRecording returns a
        // non-null file.
        LaunchedEffect(isOverLimit) {
            if (isOverLimit) {
                viewModel.stopRecording()?.let { file ->
                    onRecordingComplete(file)
                    onDismiss()
                }
            }
        }
        
        // Show error toast and dismiss if there's an error
        LaunchedEffect(uiState.error) {
            // The effect restarts whenever uiState.error changes to a value that is not equal to
            // the previous one. It maps each listed error type to a string resource; GenericError
            // also passes its message as a format argument.
            uiState.error?.let { error ->
                val errorMessage = when (error) {
                    is RecordingError.PermissionDeniedError -> 
                        context.getString(StringIds.microphone_permission_required)
                    is RecordingError.FileNotFoundError -> 
                        context.getString(StringIds.audio_file_not_found)
                    is RecordingError.StorageFullError -> 
                        context.getString(StringIds.storage_is_full)
                    is RecordingError.DeviceBusyError -> 
                        context.getString(StringIds.recording_device_is_busy)
                    is RecordingError.UnknownError -> 
                        context.getString(StringIds.error_occurred_while_recording)
                    is RecordingError.GenericError -> 
                        context.getString(StringIds.error_with_message, error.message)
                }
                
                // The toast text is resolved before dismissing, so the message still shows after
                // the sheet closes.
                showErrorToast(errorMessage)
                onDismiss()
            }
        }
        
        // The Unit key makes this effect run once while the content is composed. Because uiState
        // is a delegated State, onDispose reads its value at disposal time, not at setup.
        DisposableEffect(Unit) {
            onDispose {
                // Cancelling only when recording avoids calling the view model when nothing is in
                // progress, for example when the sheet closes after a completed stop.
                if (uiState.isRecording) {
                    viewModel.cancelRecording()
                }
            }
        }
        
        // Main container
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .fillMaxWidth()
                .background(LocalAppColors.current.surface)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The header puts the title at the left and Cancel at the right. Cancel only calls
                // onDismiss; any cleanup of an active recording comes from the dispose effect
                // above.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Main title
                    Text(
                        text = stringResource(StringIds.speak_now),
                        color = LocalAppColors.current.onSurface,
                        fontSize = 18.sp,
                        fontWeight = FontWeight(590)
                    )
                    
                    // Cancel option
                    Text(
                        text = stringResource(StringIds.cancel),
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(510),
                        modifier = Modifier.clickableText(onClick = onDismiss)
                    )
                }
                
                // Recording timer above the waveform
                Box(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .height(24.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The timer's 24 dp box stays in the layout even when empty, so the waveform
                    // area and button do not shift when recording starts.
                    if (uiState.isRecording) {
                        RecordingTimer(uiState.elapsedTimeMs)
                    }
                }
                
                // Waveform while recording, hint otherwise
                Box(
                    modifier = Modifier
                        .height(80.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The fixed 80 dp height lets the waveform and the hint text swap places
                    // without changing the sheet's height.
                    if (uiState.isRecording) {
                        RecordingWaveformView(
                            amplitudes = uiState.waveformAmplitudes,
                            modifier = Modifier.fillMaxWidth(),
                            barColor = LocalAppColors.current.primary,
                            backgroundColor = Color.Gray
                        )
                    } else {
                        Text(
                            text = stringResource(StringIds.tap_to_record),
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = bodyTextStyle.copy(
                                color = LocalAppColors.current.accent,
                                fontWeight = FontWeight(400)
                            )
                        )
                    }
                }
                
                // Record button
                RecordButton(
                    isRecording = uiState.isRecording,
                    onClick = {
                        if (uiState.isRecording) {
                            // Both outcomes close the sheet. A null result shows the
                            // failed_to_record toast instead of delivering a file.
                            val audioFile = viewModel.stopRecording()
                            if (audioFile != null) {
                                onRecordingComplete(audioFile)
                                onDismiss()
                            } else {
                                showErrorToast(
                                    context.getString(StringIds.failed_to_record)
                                )
                                onDismiss()
                            }
                        } else {
                            // Starting does not change anything here directly; the view model's
                            // new uiState flips isRecording and recomposes the dialog into its
                            // recording layout.
                            viewModel.startRecording()
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws a 60 dp white-ringed circle whose red center animates between a large circle when idle and
 * a small rounded square while recording.
 */
@Composable
fun RecordButton(
    isRecording: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Idle, the radius of 46 on a 46 dp shape is more than half its size, so the center draws as a
    // circle. While recording, a radius of 2 on 22 dp gives a nearly square stop symbol. Both
    // values animate together over 300 ms.
    val innerCornerRadius by animateFloatAsState(
        targetValue = if (isRecording) {
            2f
        } else {
            46f
        },
        animationSpec = tween(300),
        label = "innerCornerRadius"
    )
    val iconSize by animateFloatAsState(
        targetValue = if (isRecording) {
            22f
        } else {
            46f
        },
        animationSpec = tween(300),
        label = "iconSize"
    )
    // The accessibility label is a fixed English literal and does not come from string resources.
    val description = if (isRecording) "Stop recording" else "Start recording"
    
    Box(
        modifier = modifier
            .clip(CircleShape)
            .size(60.dp)
            .border(3.dp, Color.White, CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true, color = Color.White.copy(alpha = 0.3f)),
                onClick = onClick
            )
            .semantics { 
                contentDescription = description
            },
        contentAlignment = Alignment.Center
    ) {
        // Inner circle that morphs into a rounded square when recording
        Box(
            modifier = Modifier
                .size(iconSize.dp)
                .clip(RoundedCornerShape(innerCornerRadius.dp))
                .background(Color(0xFFFB3D3D))
        )
    }
}

/**
 * Shows elapsed time as seconds with two decimal places.
 */
@Composable
fun RecordingTimer(
    timeMs: Long,
    modifier: Modifier = Modifier
) {
    val seconds = timeMs / 1000f
    // String.format uses the default locale. For example, 1500 ms gives 1.5f and displays as
    // "1.50", or "1,50" in locales that use a decimal comma.
    val formattedTime = String.format("%.2f", seconds)
    
    Text(
        text = formattedTime,
        style = captionTextStyle.copy(
            color = Color.White.copy(alpha = 0.6f)
        ),
        modifier = modifier.semantics {
            // The spoken label uses the raw Float without formatting, so 1500 ms is read as "1.5
            // seconds" while the screen shows "1.50".
            contentDescription = "Recording time: $seconds seconds"
        }
    )
}
