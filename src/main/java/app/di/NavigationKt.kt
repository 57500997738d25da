/*
 * Compose and intent helpers for navigation. HandleNavigationEvent collects navigation events into
 * a NavEventCollector and shares one remembered boolean with it, and that flag drives the
 * notification permission request. The other helpers set system bar icon appearance and read
 * deep-link parameters.
 */
package app.di

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import app.network.data.NavEvent
import app.nav2.AppState
import kotlinx.coroutines.flow.Flow

@Composable
fun HandleNavigationEvent(
    pageEvent: Flow<NavEvent>,
    appState: AppState,
    onPermissionRequestDone: () -> Unit
) {
    val accept = remember {
        mutableStateOf(false)
    }
    // The effect is keyed on appState, so collection restarts with a new collector only when
    // appState changes. It is cancelled when this composable leaves composition.
    LaunchedEffect(appState) {
        pageEvent.collect(NavEventCollector(appState, accept))
    }
    HandleNotificationPermission(
        shouldRequest = accept.value,
        onGranted = onPermissionRequestDone
    )
}

internal fun setFlag(accept: MutableState<Boolean>, flag: Boolean) {
    accept.value = flag
}

@Composable
fun HandleStatusBarState(state: String) {
    val view = LocalView.current
    // Use light (non-dark) icons on both system bars whenever the state changes
    LaunchedEffect(state) {
        ViewCompat.getWindowInsetsController(view)?.isAppearanceLightStatusBars = false
        ViewCompat.getWindowInsetsController(view)?.isAppearanceLightNavigationBars = false
    }

}

// Reads "type" and "id" from an "/activity-info" deep link; failures are ignored
fun handleDeepLinkIntent(
    intent: Intent,
    onNavDeepLink: (type: String, id: String?) -> Unit
) {
    runCatching {
        // The intent is turned into a URI string and parsed back, and path and query are read from
        // the result. For example, a link with path /activity-info and query type=x&id=7 calls
        // onNavDeepLink("x", "7"), and a missing id passes null.
        val uri = intent.toUri(0)
        val uri2 = Uri.parse(uri)
        if (uri2.path == "/activity-info") {
            uri2.getQueryParameter("type")?.let { type ->
                if (!type.isBlank()) {
                    val id = uri2.getQueryParameter("id")
                    onNavDeepLink(type, id)
                }
            }
        }
    }
}
