/*
 * Supplies the icon-and-label content for a third-party login button. It is a composable lambda
 * with a `RowScope` receiver, so any Row-based button can render it.
 */
package account.ui

import account.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ui.theme.baseTextStyle

/**
 * Third party login button content
 */
object ThirdPartyLoginComposables {
    /**
     * The 24dp icon has a null content description, so accessibility services skip it and the text
     * label alone describes the button.
     */
    val buttonContent: @Composable RowScope.() -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_third_party_login),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = stringResource(R.string.third_party_login),
            modifier = Modifier.padding(start = 10.dp),
            style = baseTextStyle.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}
