package app.avatar2

/**
 * Outcome of cropping and saving the image; Success carries the saved file's URI.
 */
sealed interface CropEvent {
    data class Success(val path: String) : CropEvent
    data object Failure : CropEvent
}
