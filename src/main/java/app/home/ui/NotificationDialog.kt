/*
 * Shows a modal prompt with a title, a message, a confirm button and a cancel link, and reports
 * the user's choice through onFinish: true for confirm, false for cancel. The public function
 * decides whether the dialog exists at all, and the private body draws the card inside it. Back
 * presses and outside taps are ignored, so the caller has to hide the dialog by passing visible =
 * false after it receives onFinish.
 */
package app.home.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.res.ids.StringIds
import app.ui.components.PrimaryGradientButton
import ui.theme.LocalAppColors
import ui.theme.LocalAppGradients
import ui.theme.bodyTextStyle

@Composable
fun NotificationDialog(
    visible: Boolean,
    onFinish: (Boolean) -> Unit
) {
    // When visible is false nothing is composed, so switching it to false is what removes the
    // dialog; calling onFinish does not close it by itself.
    if (visible) {
        val context = LocalContext.current
        // onDismissRequest is empty and both dismiss flags are off, so the back key and taps
        // outside do nothing, and the two actions in the body are the only way out.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            NotificationDialogBody(onFinish)
        }
    }
}

@Composable
private fun NotificationDialogBody(
    onFinish: (Boolean) -> Unit
) {
    // Clip comes before border and background and uses the same 12dp shape, so both the gradient
    // outline and the fill follow the rounded corners.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, LocalAppGradients.current.primaryGradient, RoundedCornerShape(12.dp))
            .background(LocalAppColors.current.itemBg)
    ) {
        // Fills the dialog width and centres every child horizontally; the padding is uneven, with
        // 32dp on top and 26dp at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 32.dp, start = 16.dp, bottom = 26.dp, end = 16.dp
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // FontWeight(590) is a numeric weight between Medium (500) and SemiBold (600), and the
            // message below uses the same value.
            Text(
                text = stringResource(StringIds.notificationDialogTitle),
                color = LocalAppColors.current.primaryText,
                fontSize = 18.sp,
                fontWeight = FontWeight(590),
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(StringIds.notificationDialogMessage),
                modifier = Modifier.padding(top = 20.dp),
                textAlign = TextAlign.Center,
                style = bodyTextStyle.copy(
                    color = LocalAppColors.current.secondaryText,
                    fontWeight = FontWeight(590)
                )
            )
            // widthIn sets only a minimum of 180dp, so a longer translated label makes the button
            // wider instead of being cut off.
            PrimaryGradientButton(
                text = stringResource(StringIds.notificationDialogConfirm),
                modifier = Modifier
                    .padding(top = 32.dp)
                    .height(44.dp)
                    .widthIn(min = 180.dp),
                onClick = {
                    onFinish(true)
                }
            )
            // Cancel is plain text made clickable, with no button frame around it, and a tap
            // reports false to the caller.
            Text(
                text = stringResource(StringIds.notificationDialogCancel),
                color = LocalAppColors.current.primaryText,
                fontSize = 14.sp,
                modifier = Modifier
                    .padding(top = 16.dp)
                    .clickable {
                        onFinish(false)
                    }
            )
        }
    }
}
