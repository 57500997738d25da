/*
 * Provides five composable lambdas. Four each show one localized cancel-account label. The fifth
 * renders CancelAccountScreen with a default CancelAccountUIState, empty strings and callbacks
 * that do nothing.
 */
package account.ui

import account.R
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object CancelAccountComposables {

    val firstComposable =
        @Composable {
            Text(text = stringResource(id = R.string.cancel_account_label_first))
        }

    val secondComposable = @Composable {
        Text(text = stringResource(id = R.string.cancel_account_label_second))
    }

    val thirdComposable = @Composable {
        Text(text = stringResource(id = R.string.cancel_account_label_third))
    }

    val fourthComposable = @Composable {
        Text(text = stringResource(id = R.string.cancel_account_label_fourth))
    }

    // Cancel account screen with an idle state and no-op callbacks.
    val fifthComposable = @Composable {
        // The leading null, 0 and two empty strings bind by position, so they must follow
        // CancelAccountScreen's parameter order.
        CancelAccountScreen(
            null,
            0,
            CancelAccountUIState(),
            "",
            "",
            onBack = {},
            onCodeChanged = {}, onEmailChanged = {}, onSendCode = {}, onSubmit = {}
        )
    }

}
