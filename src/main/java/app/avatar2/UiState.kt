package app.avatar2

import com.fennovia.data.model.VoiceBean

/**
 * State of the voice list: Idle while loading, Empty when none could be loaded.
 */
sealed interface UiState {
    data object Idle : UiState
    data object Empty : UiState
    data class Success(val list: List<VoiceBean>) : UiState
}
