/*
 * Outcome of a save: one or two cached image URIs, or a failure.
 */
package app.avatar2

sealed interface SaveResult {
    data class Success(
        val savedUri: String,
        val savedUri2: String? = null
    ) : SaveResult
    data object Error : SaveResult
}
