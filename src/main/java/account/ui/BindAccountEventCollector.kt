/*
 * Turns one-off bind-account events into UI effects: a message event becomes error tip text
 * resolved from a string resource, a toast event shows a toast, and the navigate-back event
 * reports login success to the caller.
 */
package account.ui

import android.content.Context
import app.ui.components.showToast
import kotlinx.coroutines.flow.FlowCollector

internal class BindAccountEventCollector(
    private val context: Context,
    private val onLoginSuccess: () -> Unit,
    private val onErrorTipsChange: (String) -> Unit
) : FlowCollector<BindAccountEvent> {
    override suspend fun emit(event: BindAccountEvent) {
        when (event) {
            is BindAccountEvent.ShowMessageEvent -> onErrorTipsChange(context.getString(event.message))
            is BindAccountEvent.ShowToastEvent -> showToast(event.message)
            BindAccountEvent.NavigateBackEvent -> onLoginSuccess()
        }
    }
}
