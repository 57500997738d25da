/*
 * Draws an audio waveform with a selectable range and lets the user drag either end of that range.
 * AudioTrackView turns the committed range from milliseconds into pixels. On drag start it picks
 * the handle the touch grabs, and while dragging it moves only that handle's pixel position in
 * local state. On release it converts back to milliseconds, enforces a 2100 ms minimum length and
 * reports the result through onRangeChanged. The canvas reads the same drag state, so the dragged
 * handle follows the finger while the other stays at its committed position, and drawAudioTrack
 * layers waveform, band outline, playhead shading and handles in that order.
 */
package app.audio

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import app.waveform.WaveformData
import kotlin.math.abs
import kotlin.math.max

@Composable
fun AudioTrackView(
    waveformData: WaveformData,
    selectionRange: SelectionRange,
    positionMs: Long,
    onRangeChanged: (SelectionRange) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keyed on waveformData rebuilds the path cache only when a different waveform
    // arrives, not on every recomposition.
    val paths = remember(waveformData) { WaveformPaths(waveformData) }

    // Drag state tracking
    var dragState by remember { mutableStateOf<UiEvent>(UiEvent.Retry) }
    // Live pixel positions of the two handles during a drag; both are re-seeded from
    // selectionRange in onDragStart, so values left over from an earlier drag are never used.
    var startX by remember { mutableStateOf(0f) }
    var endX by remember { mutableStateOf(0f) }
    var dragHandle by remember { mutableStateOf(false) }

    val hapticFeedback = LocalHapticFeedback.current

    // Keying pointerInput on waveformData and selectionRange restarts the gesture handler when
    // either changes, so the lambdas below always convert the current range; startMs 1000 of a
    // 10000 ms track on a 500 px canvas gives 50 px.
    Canvas(modifier = modifier.pointerInput(waveformData, selectionRange) {
        detectDragGestures(
            onDragStart = { offset ->
                val width = size.width.toFloat()
                val startPx = selectionRange.startMs.toFloat() / waveformData.durationMs * width
                val endPx = selectionRange.endMs.toFloat() / waveformData.durationMs * width
                startX = startPx
                endX = endPx
                val touchX = offset.x
                val distanceToStart = abs(touchX - startPx)
                val distanceToEnd = abs(touchX - endPx)
                val touchRadius = 80f
                // Handles close to the view edges get a larger touch area
                val edgeZone = 3 * 24f
                val halfHandle = 24f / 2
                val startAtEdge = startPx <= halfHandle
                val startNearEdge = startPx <= edgeZone || touchX < edgeZone
                val endAtEdge = endPx >= width - halfHandle
                val endZoneStart = width - edgeZone
                val endNearEdge = endPx >= endZoneStart || touchX > endZoneStart
                val startThreshold = if (startAtEdge) {
                    // A handle at the very edge (within half the 24 px handle width) accepts
                    // touches up to 240 px away, one near the edge (within 72 px, or a touch
                    // within 72 px of that side) up to 160 px, and any other handle 80 px.
                    touchRadius * 3f
                } else if (startNearEdge) {
                    touchRadius * 2f
                } else {
                    touchRadius
                }
                val endThreshold = if (endAtEdge) {
                    touchRadius * 3f
                } else if (endNearEdge) {
                    touchRadius * 2f
                } else {
                    touchRadius
                }
                dragState = if (distanceToStart <= startThreshold && distanceToStart < distanceToEnd) {
                    // The start handle wins only when it is strictly closer than the end handle,
                    // so when both sit at the same pixel the end handle is picked; a touch outside
                    // both thresholds leaves Retry and the drag is ignored.
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    UiEvent.Confirm
                } else if (distanceToEnd <= endThreshold) {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    UiEvent.Dismiss
                } else {
                    UiEvent.Retry
                }
                dragHandle = dragState != UiEvent.Retry
            },
            onDragEnd = {
                if (dragState != UiEvent.Retry) {
                    val width = size.width.toFloat()
                    // Pixels are mapped back to milliseconds and clamped to the track; with width
                    // 500 and duration 10000, startX 125 gives 2500 ms.
                    var newStartMs = (startX / width * waveformData.durationMs).toLong()
                        .coerceIn(0L, waveformData.durationMs)
                    var newEndMs = (endX / width * waveformData.durationMs).toLong()
                        .coerceIn(0L, waveformData.durationMs)
                    val lengthMs = newEndMs - newStartMs
                    // Keep the selection at least 2100 ms long
                    if (lengthMs < 2100L) {
                        Log.i("TAG", "AudioTrackView:$newStartMs $newEndMs $lengthMs")
                        // Only the dragged side moves to restore the minimum length. If the start
                        // handle was dragged and end is 1500, start becomes max(1500 − 2100, 0) =
                        // 0, so end is pushed out to 2100. If the track is shorter than 2100 ms,
                        // the range becomes the whole track.
                        when (dragState) {
                            is UiEvent.Confirm -> {
                                newStartMs = (newEndMs - 2100L).coerceAtLeast(0L)
                                if (newStartMs == 0L) {
                                    newEndMs = 2100L.coerceAtMost(waveformData.durationMs)
                                }
                            }
                            is UiEvent.Dismiss -> {
                                newEndMs = (newStartMs + 2100L).coerceAtMost(waveformData.durationMs)
                                if (newEndMs == waveformData.durationMs) {
                                    newStartMs = (waveformData.durationMs - 2100L).coerceAtLeast(0L)
                                }
                            }
                            UiEvent.Retry -> Unit
                        }
                    }
                    // The committed range only reaches the canvas again once the caller passes a
                    // new selectionRange back in, because startX and endX stop being drawn when
                    // dragState is reset below.
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    Log.i("TAG", "AudioTrackView2:$newStartMs $newEndMs ${newEndMs - newStartMs}")
                    onRangeChanged(SelectionRange(newStartMs, newEndMs))
                }
                dragState = UiEvent.Retry; dragHandle = false;
            },
            onDrag = { change, dragAmount ->
                if (dragState != UiEvent.Retry) {
                    // Consuming the change keeps other pointer handlers on this node from also
                    // acting on a handle drag.
                    change.consume()
                    val width = size.width.toFloat()
                    // Smallest selection width in pixels
                    val minSelectionPx = max(2100f / waveformData.durationMs * width, 100f)
                    val edgeMargin = 10f
                    when (dragState) {
                        is UiEvent.Confirm -> {
                            val newStart = (startX + dragAmount.x).coerceIn(0f, width)
                            // Any new start under the 10 px margin snaps to exactly 0, and the
                            // haptic tick fires only on the move that crosses into the margin.
                            var clampedStart = 0f
                            // Snap to the left edge inside the edge margin
                            if (newStart < edgeMargin) {
                                if (startX > edgeMargin) {
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                }
                            } else {
                                clampedStart = newStart
                            }
                            // The start handle cannot come within minSelectionPx of the end
                            // handle, matching the minimum enforced again in milliseconds on
                            // release.
                            startX = clampedStart.coerceAtMost(endX - minSelectionPx)
                        }
                        is UiEvent.Dismiss -> {
                            val newEnd = (endX + dragAmount.x).coerceIn(0f, width)
                            val edgeLimit = width - edgeMargin
                            // The end handle mirrors the start logic, snapping to the full width
                            // inside the right margin and staying at least minSelectionPx right of
                            // startX.
                            var clampedEnd = width
                            // Snap to the right edge inside the edge margin
                            if (newEnd > edgeLimit) {
                                if (endX < edgeLimit) {
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                }
                            } else {
                                clampedEnd = newEnd
                            }
                            endX = clampedEnd.coerceAtLeast(startX + minSelectionPx)
                        }
                        UiEvent.Retry -> Unit
                    }
                }
            }
        )
    }) {
        // Reading startX, endX, dragHandle and dragState inside the draw lambda makes the canvas
        // redraw on every drag update without recomposing the gesture code.
        drawAudioTrack(
            selectionRange,
            waveformData,
            paths,
            positionMs,
            startX,
            endX,
            dragHandle,
            dragState
        )
    }
}

private fun DrawScope.drawAudioTrack(
    selectionRange: SelectionRange,
    waveformData: WaveformData,
    paths: WaveformPaths,
    positionMs: Long,
    startX: Float,
    endX: Float,
    dragHandle: Boolean,
    dragState: UiEvent
) {
    val width = size.width
    val height = size.height
    // While a handle is dragged, its live position is shown instead of the committed range
    val startPx = if (dragState is UiEvent.Confirm) {
        startX
    } else {
        // When not being dragged, each handle is placed from the committed range in milliseconds
        // scaled to the current canvas width.
        selectionRange.startMs.toFloat() / waveformData.durationMs * width
    }
    val endPx = if (dragState is UiEvent.Dismiss) {
        endX
    } else {
        selectionRange.endMs.toFloat() / waveformData.durationMs * width
    }

    val centerY = height / 2
    // Handles are 24 px wide and centred on their pixel, so the waveform highlight, band outline
    // and shading all use the inner edges startPx + 12 and endPx − 12.
    val halfHandle = 24f / 2

    // Draw waveform
    val (fullWaveformPath, highlightedPath) = paths.getPaths(
        width, centerY, centerY - 20f, startPx + halfHandle, endPx - halfHandle
    )

    // Both paths are stroked in the same white at 2 px, with the full waveform drawn over the
    // highlighted part.
    drawPath(
        path = highlightedPath, color = Color.White, style = Stroke(width = 2f)
    )

    drawPath(
        path = fullWaveformPath, color = Color.White, style = Stroke(width = 2f)
    )

    // Draw selection band outline
    drawSelectionBand(startPx, endPx, height, 24f)

    // A negative position means there is no playhead to show, so the shading is skipped.
    if (positionMs >= 0L) {
        drawPlayhead(positionMs, waveformData.durationMs, startPx, endPx, width, height, 24f)
    }

    // Draw handles
    drawHandles(
        startPx, endPx, height, 24f, dragHandle, dragState
    )
}

/**
 * Shade the selection around the current playback position.
 */
fun DrawScope.drawPlayhead(
    positionMs: Long,
    durationMs: Long,
    startX: Float,
    endX: Float,
    width: Float,
    height: Float,
    handleWidth: Float
) {
    // A zero or negative duration would divide by zero in the pixel conversion below, so nothing
    // is drawn.
    if (durationMs <= 0L) return

    // Position maps linearly to the canvas; 5000 ms of 10000 ms on 800 px puts the playhead at 400
    // px.
    val positionX = positionMs.toFloat() / durationMs * width
    val halfHandle = handleWidth / 2
    val playedStart = startX + halfHandle
    // Translucent amber covers from the playhead to the inner edge of the end handle, the part of
    // the selection not yet played.
    drawRect(
        color = Color(0x33FBAF3D), topLeft = Offset(positionX, 0f), size = Size(
            endX - halfHandle - positionX, height
        )
    )

    // Dark shading covers from the inner edge of the start handle up to the playhead, the part
    // already played.
    drawRect(
        color = Color.Black.copy(alpha = 0.3f), topLeft = Offset(playedStart, 0f), size = Size(
            positionX - playedStart, height
        )
    )
}

/**
 * Draw handles at start and end positions.
 */
fun DrawScope.drawHandles(
    prevStartX: Float,
    prevEndX: Float,
    height: Float,
    defaultWidth: Float,
    dragHandle: Boolean,
    dragState: UiEvent
) {
    val handleColor = Color(0xFFFBAF3D)
    // The handle being dragged is drawn 4 px wider so it stands out from the one at rest.
    val handleWidth = if (dragHandle && dragState is UiEvent.Confirm) {
        defaultWidth + 4f
    } else {
        defaultWidth
    }
    val handleWidth1 = if (dragHandle && dragState is UiEvent.Dismiss) {
        defaultWidth + 4f
    } else {
        defaultWidth
    }

    // Draw backgrounds for the handles (slightly larger)
    if (dragHandle && dragState is UiEvent.Confirm) {
        // The shadow is shifted 2 px right and down and drawn before the handle, so only its
        // offset edge shows.
        drawRect(
            color = Color.Black.copy(alpha = 0.3f),
            topLeft = Offset(prevStartX - handleWidth / 2 + 2f, 2f),
            size = Size(handleWidth, height)
        )
    }

    drawRect(
        color = handleColor,
        topLeft = Offset(prevStartX - handleWidth / 2, 0f),
        size = Size(handleWidth, height)
    )

    if (dragHandle && dragState is UiEvent.Dismiss) {
        drawRect(
            color = Color.Black.copy(alpha = 0.3f),
            topLeft = Offset(prevEndX - handleWidth1 / 2 + 2f, 2f),
            size = Size(handleWidth1, height)
        )
    }

    drawRect(
        color = handleColor,
        topLeft = Offset(prevEndX - handleWidth1 / 2, 0f),
        size = Size(handleWidth1, height)
    )

    // Draw grip lines on both handles
    val gripColor = Color.White
    // Three 2 px grip lines sit at x − 2, x and x + 2, each 20 px tall and centred vertically.
    for (i in -1 until 2) {
        val x = prevStartX + i * 2f
        drawLine(
            color = gripColor,
            start = Offset(x, (height - 20f) / 2),
            end = Offset(x, (height + 20f) / 2),
            strokeWidth = 2f
        )
    }
    for (i in -1 until 2) {
        val x = prevEndX + i * 2f
        drawLine(
            color = gripColor,
            start = Offset(x, (height - 20f) / 2),
            end = Offset(x, (height + 20f) / 2),
            strokeWidth = 2f
        )
    }

    // Draw handle points (circles) while dragging
    if (dragHandle) {
        // Two concentric circles of radius 8 and 12 with different alpha mark only the handle
        // currently being dragged.
        val circleRadius = 8f
        if (dragState == UiEvent.Confirm) {
            drawCircle(
                color = handleColor.copy(alpha = 0.6f),
                radius = circleRadius,
                center = Offset(prevStartX, height / 2)
            )
            drawCircle(
                color = handleColor.copy(alpha = 0.3f),
                radius = circleRadius + 4f,
                center = Offset(prevStartX, height / 2)
            )
        } else if (dragState == UiEvent.Dismiss) {
            drawCircle(
                color = handleColor.copy(alpha = 0.6f),
                radius = circleRadius,
                center = Offset(prevEndX, height / 2)
            )
            drawCircle(
                color = handleColor.copy(alpha = 0.3f),
                radius = circleRadius + 4f,
                center = Offset(prevEndX, height / 2)
            )
        }
    }
}

/**
 * Draw current selection band.
 */
fun DrawScope.drawSelectionBand(
    startX: Float,
    endX: Float,
    height: Float,
    handleWidth: Float
) {
    // The outline spans the inner edges of the handles; handles at 100 and 300 give a rectangle
    // from 112 to 288 px, 176 px wide.
    val halfHandle = handleWidth / 2
    val bandStart = startX + halfHandle
    drawRect(
        color = Color(0xFFFBAF3D),
        topLeft = Offset(bandStart, 0f),
        size = Size(endX - halfHandle - bandStart, height),
        style = Stroke(width = 2f)
    )
}
