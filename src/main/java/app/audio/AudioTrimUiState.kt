/*
 * Holds the state of the audio trim screen and the results and errors of picking an audio file.
 * The state keeps the loaded file, its waveform, the selected range and the play position, with
 * aliases that return the same values under other names. Errors are ErrorState, whose Failure
 * branch carries a message that each AudioError fills.
 */
package app.audio

import app.waveform.WaveformData
import com.fennovia.domain.utils.AudioFileInfo

/**
 * A span of the audio in milliseconds, both ends inclusive.
 */
data class SelectionRange(val start: Long, val end: Long) {
    /**
     * Aliases of start and end, returned without conversion.
     */
    val startMs: Long get() = start
    val endMs: Long get() = end
}

data class AudioTrimUiState(
    val audioInfo: AudioFileInfo? = null,
    val waveform: WaveformData? = null,
    val trimRange: SelectionRange = SelectionRange(0L, 0L),
    val positionMs: Long = 0L,
    val status: RecordingStatus = RecordingStatus.Idle,
    val isLoading: Boolean = false,
    val error: ErrorState? = null,
) {
    val range: SelectionRange get() = trimRange
    /**
     * 0 while no audio file is loaded.
     */
    val durationMs: Long get() = audioInfo?.durationMs ?: 0L
}

sealed class ErrorState {
    /**
     * Open, so AudioError subclasses pass their message through the constructor.
     */
    open class Failure(open val message: String) : ErrorState()
    data object Empty : ErrorState()
    data object Io : ErrorState()
    data object OutOfMemory : ErrorState()
}

/**
 * Failures of loading or picking an audio file.
 */
sealed class AudioError(message: String) : ErrorState.Failure(message) {
    /**
     * The only case with a caller-supplied message; the others carry fixed texts.
     */
    class LoadFailed(message: String) : AudioError(message)
    data object TooShort : AudioError("Audio is shorter than 1 second")
    data object TooLong : AudioError("Audio is longer than 1 hour")
    data object CANCELLED : AudioError("No audio file chosen")
    data object UNSUPPORTED_FORMAT : AudioError("Unsupported audio format")
    data object FILE_ACCESS_ERROR : AudioError("The audio file cannot be read")
    data object METADATA_EXTRACTION_FAILED : AudioError("The audio metadata cannot be read")
}

/**
 * Outcome of the audio file picker.
 */
sealed class AudioPickResult {
    data class Success(val audioInfo: AudioFileInfo) : AudioPickResult()
    data class Error(val error: AudioError, val cause: Throwable? = null) : AudioPickResult()
}

enum class PermissionResult { GRANTED, DENIED, PERMANENTLY_DENIED }
