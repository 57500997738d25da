/*
 * Turns each Boolean submit result into user feedback: false shows a failure toast, while true
 * shows a success toast, waits one second, then calls onBack.
 */
package account.ui

import account.R
import app.ui.components.showToast
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class SubmitResultCollector(
    private val onBack: () -> Unit
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        handleResult(value)
    }

    private suspend fun handleResult(success: Boolean) {
        if (!success) {
            showToast(R.string.feedback_submit_failed)
        } else {
            showSuccess()
            delay(1000)
            onBack()
        }
    }
    private fun showSuccess() {
        showToast(R.string.feedback_submit_success)
    }
}
