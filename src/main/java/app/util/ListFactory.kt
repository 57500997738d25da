package app.util

/**
 * Builds the MIME-type list handed to a picker launch; an empty list means no restriction.
 */
object ListFactory {
    fun create(vararg mimeTypes: String): List<String> = mimeTypes.toList()
}
