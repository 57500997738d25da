package app.audio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import app.ui.components.PrimaryGradientButton as primaryGradientButton
import res.R
import ui.theme.LocalAppColors
import ui.theme.bodyTextStyle

/**
 * Microphone permission dialog for recording features.
 *
 * Displays messaging and an action based on permission state:
 * - temporary denial (user saw the system dialog and refused): asks again
 * - permanent denial (don't ask again): opens the app settings
 *
 * @param visible Whether the dialog should be visible
 * @param isPermanentlyDenied Whether the permission is permanently denied
 * @param onOpenSettings Callback for when user wants to open app settings
 * @param onAgain Callback for when user wants to request permission again
 * @param onDismiss Callback when dialog is dismissed (cancel/X button)
 */
@Composable
fun MicrophonePermissionDialog(
    visible: Boolean,
    isPermanentlyDenied: Boolean,
    onOpenSettings: () -> Unit,
    onAgain: () -> Unit,
    onDismiss: () -> Unit
) {
    // When not visible, nothing is composed, so the Dialog leaves composition entirely.
    if (!visible) return

    val context = LocalContext.current

    // Back press and a tap outside both go to onDismiss, exactly like the Cancel text.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        val colors = LocalAppColors.current

        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(colors.dialogBackground)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 26.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Title
                Text(
                    text = stringResource(R.string.microphone_permission_title),
                    color = colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight(590),
                    textAlign = TextAlign.Center
                )

                // Message depending on the kind of denial
                Text(
                    text = if (isPermanentlyDenied) {
                        // The message follows the same flag as the button, so the text always
                        // matches the action offered.
                        stringResource(R.string.microphone_permission_permanently_denied_message)
                    } else {
                        stringResource(R.string.microphone_permission_denied_message)
                    },
                    modifier = Modifier.padding(top = 20.dp),
                    textAlign = TextAlign.Center,
                    style = bodyTextStyle.copy(
                        color = colors.textSecondary,
                        fontWeight = FontWeight(590)
                    )
                )

                // Action button: open settings or ask again
                primaryGradientButton(
                    text = if (isPermanentlyDenied) {
                        stringResource(R.string.open_settings)
                    } else {
                        stringResource(R.string.request_again)
                    },
                    modifier = Modifier
                        .padding(top = 32.dp)
                        .height(44.dp)
                        .defaultMinSize(minWidth = 180.dp),
                    onClick = {
                        if (isPermanentlyDenied) {
                            // After a permanent denial the system no longer shows its permission
                            // dialog, so app settings are the only way to grant access.
                            onOpenSettings()
                        } else {
                            // onDismiss runs after either action, so the dialog always closes once
                            // the button is pressed.
                            onAgain()
                        }
                        onDismiss()
                    }
                )

                // cancel button
                Text(
                    text = stringResource(R.string.cancel),
                    fontSize = 14.sp,
                    color = colors.textPrimary,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .clickable {
                            // Cancel only dismisses. It neither requests the permission nor opens
                            // settings.
                            onDismiss()
                        }
                )
            }
        }
    }
}

/**
 * Opens the app settings page using the provided context.
 * Call this function when the user wants to grant permission via settings.
 */
fun openAppSettings(context: Context) {
    // A failure here, for example when no activity handles the intent, is only logged. The caller
    // gets no signal.
    try {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The "package" scheme with this app's own package name targets this app's details
            // page.
            data = Uri.fromParts("package", context.packageName, null)
            // NEW_TASK is set because the context may not be an Activity, and starting an activity
            // from a non-Activity context without this flag throws.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        Log.e("MicrophonePermissionDialog", "Failed to open app settings", e)
    }
}
