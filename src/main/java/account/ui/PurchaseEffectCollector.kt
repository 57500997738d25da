/*
 * Turns each purchase outcome into feedback: canceled and pending show fixed toasts, an error
 * shows a message built from the error with the held context, and success calls onClose without a
 * toast.
 */
package account.ui

import account.R
import android.content.Context
import billing.TraceScope
import errors.errorMessage
import kotlinx.coroutines.flow.FlowCollector
import app.ui.components.showToast
import app.ui.components.showToastRes

class PurchaseEffectCollector internal constructor(
    private val context: Context,
    private val onClose: () -> Unit
) : FlowCollector<TraceScope> {
    override suspend fun emit(value: TraceScope) {
        when (value) {
            TraceScope.Canceled -> showToastRes(R.string.purchase_canceled)
            TraceScope.Pending -> showToastRes(R.string.purchase_pending)
            is TraceScope.Error -> showToast(errorMessage(value.error, context))
            TraceScope.Success -> onClose()
        }
    }
}
