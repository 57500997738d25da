/*
 * Turns each one-off result of the e-mail change into a UI reaction: leave the screen with a
 * toast, show a toast, write an inline code error, or do nothing.
 */
package account.ui

import accountres.R
import android.content.Context
import androidx.compose.runtime.MutableState
import app.ui.components.showToast
import app.ui.components.showToastRes
import commonres.R as CommonR
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles the one-off events of [EmailVerifyViewModel] on the change notification e-mail screen.
 */
class EmailEventCollector(
    private val onBack: () -> Unit,
    private val context: Context,
    private val emailState: MutableState<String>,
) : FlowCollector<ResultState> {
    /**
     * Called once per event by the flow collecting this in the route.
     */
    override suspend fun emit(value: ResultState) {
        when (value) {
            ResultState.Success -> {
                // The screen is left before the success toast is shown.
                onBack()
                showToastRes(R.string.change_notification_email_success)
            }
            ResultState.Failure -> {
                showToastRes(R.string.change_notification_email_failed)
            }
            ResultState.InvalidCode -> {
                // No toast here; the message goes into the state the route shows with the code
                // field.
                setStateText(emailState, context.getString(R.string.verification_code_error))
            }
            is ResultState.Error -> {
                val message = value.value
                // A null or empty message falls back to the generic request-failed text.
                if (message.isNullOrEmpty()) {
                    showToastRes(CommonR.string.request_failed)
                } else {
                    showToast(message)
                }
            }
            // The code was sent; the countdown follows the stored send time.
            ResultState.Done -> {}
        }
    }
}
