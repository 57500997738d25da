/*
 * Maps each AuthNavEvent to one UI action: Done navigates, Back sends a localized message, Retry
 * and Dismiss show a common error toast, and the other two events show toasts with their own text.
 */
package account.ui

import account.R
import android.content.Context
import core.R as CoreR
import app.ui.components.ToastUtils
import kotlinx.coroutines.flow.FlowCollector

internal class CancelEventCollector(
    private val onNavigateBack: () -> Unit,
    private val onMessage: (String) -> Unit,
    private val context: Context
) : FlowCollector<AuthNavEvent> {
    override suspend fun emit(value: AuthNavEvent) {
        when (value) {
            AuthNavEvent.Done -> onNavigateBack()
            AuthNavEvent.Back -> onMessage(context.getString(R.string.cancel_back))
            // Retry and Dismiss share one generic error toast and carry no data.
            AuthNavEvent.Retry, AuthNavEvent.Dismiss -> ToastUtils.showToastRes(CoreR.string.common_error)
            is AuthNavEvent.NavigateToEmail -> ToastUtils.showToast(context.getString(R.string.cancel_email_sent, value.email))
            is AuthNavEvent.ShowMessage -> ToastUtils.showToast(value.msg)
        }
    }
}
