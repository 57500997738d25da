package app.audio

/**
 * Sealed class representing errors that can occur during audio recording.
 */
sealed class RecordingError {
    /** Device is busy */
    object DeviceBusyError : RecordingError()
    
    /** User denied the RECORD_AUDIO permission */
    object PermissionDeniedError : RecordingError()
    
    /** Recording file could not be found or created */
    object FileNotFoundError : RecordingError()
    
    /** An unknown error occurred during recording */
    object UnknownError : RecordingError()
    
    /** Device storage is full */
    object StorageFullError : RecordingError()
    
    /** Generic error with a custom message (e.g., MediaRecorder initialization) */
    data class GenericError(val message: String) : RecordingError()
}
