package account.birthday

import account.R
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The dialog of CancelAccountHasSubDialogRoute: an account with an active subscription cannot be
 * deleted, so the dialog only explains that and closes.
 */
@Composable
fun BirthdayScreen(
    email: String,
    onBack: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onBack,
        confirmButton = {
            TextButton(onClick = onBack) { Text(stringResource(R.string.confirm)) }
        },
        title = { Text(stringResource(R.string.cancel_title)) },
        text = { Text("$email has an active subscription. Cancel the subscription before deleting the account.") },
    )
}
