package app.di

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import app.analytics.AnalyticsTracker
import app.home.ui.NotificationDialog as notificationDialog

/**
 * If notifications are off, Android 13+ shows the system prompt first and falls back to the custom
 * dialog on denial; older versions show the custom dialog directly.
 */
@Composable
fun HandleNotificationPermission(
    shouldRequest: Boolean,
    onGranted: () -> Unit = {}
) {
    // Whether the custom notification dialog is shown
    var askedBefore by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Custom UI
    notificationDialog(visible = askedBefore) { allow ->
        // No matter what user response is, set it to false
        askedBefore = false

        // Called on either answer, so the caller continues even when the user declines.
        onGranted()

        if (allow) {
            // Log as soon as the dialog is confirmed
            AnalyticsTracker.logEvent("Notice", "notice_yes")
            context.openNotificationSettings()
        } else {
            // Log as soon as the dialog is dismissed
            AnalyticsTracker.logEvent("Notice", "notice_no")
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted: Boolean ->
            if (isGranted) {
                // Proceed with notification initialization if needed
                onGranted()
            } else {
                // Log as soon as this system dialog is dismissed
                AnalyticsTracker.logEvent("Notice", "notice_trigger")
                // Set flag to make custom UI visible
                askedBefore = true
            }
        }
    )

    // Reruns whenever shouldRequest changes; only a true value checks the notification status.
    LaunchedEffect(shouldRequest) {
        // Proceed with permission check only if required
        if (shouldRequest) {
            // Check current notification status
            val isGranted = NotificationManagerCompat.from(context).areNotificationsEnabled()

            // Request if permission isn't granted
            if (!isGranted) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33; below that,
                // notifications can only be switched on in settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Show system dialog first
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Log before the custom UI is shown
                    AnalyticsTracker.logEvent("Notice", "notice_trigger")
                    // Show custom UI
                    askedBefore = true
                }
            } else {
                // Proceed with notification initialization if needed
                onGranted()
            }
        }
    }
}

/**
 * These strings match Settings.ACTION_APP_NOTIFICATION_SETTINGS and Settings.EXTRA_APP_PACKAGE,
 * opening this app's notification page.
 */
private fun Context.openNotificationSettings() {
    val intent = Intent()
    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS";
    intent.putExtra("android.provider.extra.APP_PACKAGE",packageName)
    startActivity(intent)
}
