/*
 * Shows a logout confirmation dialog while showDialog is true. Confirming calls viewModel.logOut,
 * while cancelling or dismissing reports onBack(false). Any event the view model emits reports
 * onBack(true).
 */
package account.birthday

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.CommonDialogContent

@Composable
fun LogoutConfirmDialog(
    viewModel: LogoutViewModel = hiltViewModel(),
    showDialog: Boolean,
    onBack: (isLogoutSuccessful: Boolean) -> Unit
) {
    if (showDialog) {
        Dialog(
            onDismissRequest = { onBack(false) },
            content = {
                CommonDialogContent(
                    title = LogoutDialogSlots.title(),
                    onConfirm = viewModel::logOut,
                    confirm = LogoutDialogSlots.confirmButton(),
                    onCancel = { onBack(false) },
                    cancel = LogoutDialogSlots.cancelButton()
                )
            }
        )
    }
    // Keyed on Unit, this collector starts once and runs for as long as the composable stays
    // composed, whatever the value of showDialog. The flow has no replay, so an event emitted
    // while nothing is collecting is never delivered.
    LaunchedEffect(Unit) {
        viewModel.events.collect {
            onBack(true)
        }
    }
}
