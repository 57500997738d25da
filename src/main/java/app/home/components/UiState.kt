package app.home.components

/** Loading, loaded or failed content of a list screen. */
sealed class UiState<out T> {
    data object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data object Error : UiState<Nothing>()
}
