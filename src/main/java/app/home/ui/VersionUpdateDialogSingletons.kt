/*
 * Keeps the label for a version update confirm button as one shared composable lambda, so every
 * caller passes the same instance into a RowScope content slot. The text is centred and painted
 * with the theme's primary gradient through the style's brush, at weight 590.
 */
package app.home.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.res.ids.StringIds
import ui.theme.LocalAppGradients
import ui.theme.buttonTextStyle

internal object VersionUpdateDialogSingletons {
    // 更新按钮的内容
    val updateButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(StringIds.versionUpdateConfirm),
            textAlign = TextAlign.Center,
            style = buttonTextStyle.copy(
                brush = LocalAppGradients.current.primaryGradient,
                fontWeight = FontWeight(590)
            )
        )
    }
}
