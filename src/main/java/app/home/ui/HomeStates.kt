package app.home.ui

import com.fennovia.data.model.PointRuleBean

/** Results of the library's delete actions. */
sealed class ActionEvent {
    data class DeleteFailed(val code: Int, val message: String?) : ActionEvent()
    data object DeleteImageSucceeded : ActionEvent()
    data object DeleteVideoSucceeded : ActionEvent()
}

/** Layout tags of the update dialog's column: Adjust children share the height Normal ones leave. */
enum class AdjustType { Normal, Adjust }

/** Points rules, keyed by group. */
sealed class PointRulesState {
    data object Initial : PointRulesState()
    data class Loaded(val values: Map<String, List<PointRuleBean>>) : PointRulesState()
}

sealed class ReviewEvent {
    data class Rated(val rating: Int) : ReviewEvent()
    data object Dismissed : ReviewEvent()
}

/** Events that clear the library's pending items or show the history message. */
sealed class UiEvent {
    data object First : UiEvent()
    data object Second : UiEvent()
    data class Toast(val message: String?) : UiEvent()
}
