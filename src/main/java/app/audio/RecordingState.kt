package app.audio

/**
 * 录音状态管理
 */
data class RecordingState(
    val isRecording: Boolean = false,

    val elapsedTimeMs: Long = 0L,

    val waveformAmplitudes: List<Float> = emptyList(),

    val error: RecordingError? = null
)
