/*
 * Applies each collected UiEvent to the UI. First and Second reset their own compose state to
 * null, and Toast shows a fixed message.
 */
package app.home.ui

import androidx.compose.runtime.MutableState
import app.ui.components.ToastUtils as Toasts
import guide.GuideIds
import kotlinx.coroutines.flow.FlowCollector

    private class UiEventCollector(
        private val firstState: MutableState<Any?>,
        private val secondState: MutableState<Any?>
    ) : FlowCollector<UiEvent> {
        override suspend fun emit(value: UiEvent) {
            handleEvent(value)
        }

        private suspend fun handleEvent(event: UiEvent) {
            when (event) {
                UiEvent.First -> {
                    // Writing null to this state causes every composable that reads firstState to
                    // recompose.
                    firstState.value = null
                }
                UiEvent.Second -> {
                    secondState.value = null
                }
                is UiEvent.Toast -> {
                    // The message is always the same resource, so nothing carried by the Toast
                    // event affects the text shown.
                    Toasts.show(GuideIds.history_event_message)
                }
            }
        }
    }
