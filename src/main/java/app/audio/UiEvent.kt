/*
 * Closed set of three singleton UI events, so a when over them can be exhaustive.
 */
package app.audio

sealed class UiEvent {
    object Dismiss : UiEvent()
    object Confirm : UiEvent()
    object Retry : UiEvent()
}
