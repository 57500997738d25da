/*
 * Supplies the log-out dialog's title and button labels as composable lambdas; each call builds a
 * new lambda, and only the title is fixed text.
 */
package account.birthday

import account.R
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The texts of the log-out confirmation dialog.
 */
object LogoutDialogSlots {
    fun title(): @Composable () -> Unit = { Text("Log out of this account?") }

    fun confirmButton(): @Composable () -> Unit = { Text(stringResource(R.string.confirm)) }

    fun cancelButton(): @Composable () -> Unit = { Text(stringResource(R.string.cancel)) }
}
