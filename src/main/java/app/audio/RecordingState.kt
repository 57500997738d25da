package app.audio

/**
 * 录音状态管理
 *
 * UI state for audio recording operations.
 *
 * @property isRecording Whether recording is currently active
 * @property elapsedTimeMs Elapsed time in milliseconds
 * @property waveformAmplitudes Raw amplitude samples (0.0-1.0), one per sample
 * @property error Last recording error, if any
 */
data class RecordingState(
    val isRecording: Boolean = false,

    val elapsedTimeMs: Long = 0L,

    val waveformAmplitudes: List<Float> = emptyList(),

    val error: RecordingError? = null
)
