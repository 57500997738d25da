package vk

/** Which media a MediaStore query returns. */
sealed class MediaFilter {
    data object Images : MediaFilter()
    data object Videos : MediaFilter()
    data object All : MediaFilter()
    data class MimeTypes(val mimeTypes: List<String>) : MediaFilter()
}
