/*
 * Sealed set of recording phases; StatusError additionally carries a message string.
 */
package app.audio

/**
 * 录音状态
 */
sealed class RecordingStatus {
    object Idle : RecordingStatus()
    object Starting : RecordingStatus()
    object Stopped : RecordingStatus()
    data class StatusError(val message: String) : RecordingStatus()
}
