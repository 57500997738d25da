/*
 * Single activity that installs the splash screen, draws behind the system bars and hands each
 * incoming intent to MainViewModel, first as a job result and then as a deep link. Its Compose
 * content builds the navigation host on a shared AppState and updates the status bar for the
 * current route. It also links the view model's global events, AI job events and cart URLs to that
 * AppState's navigator.
 */
package com.fennovia.litvideo

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import account.nav.ICartBrowserRoute
import app.BaseActivity
import app.di.HandleAIJobEffect as HandleAiJobEffect
import app.di.MainViewModel
import app.di.handleDeepLinkIntent
import app.di.handleJobResultIntent
import app.di.HandleNavigationEvent
import app.di.HandleStatusBarState as handleStatusBarState
import app.di.installFadingSplashScreen
import app.nav2.AppState
import app.nav2.ApplicationNavHost
import app.nav2.rememberAppState
import ui.theme.LitVideoTheme

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        installFadingSplashScreen()
        super.onCreate(savedInstanceState)

        // The status bar is fully transparent, and the navigation bar is dark gray at alpha 0x80,
        // about half opaque.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.argb(0x80, 0x1b, 0x1b, 0x1b))
        )

        // The listener handles intents that arrive later. The launch intent is handled directly
        // below by the same two handlers, in the same order.
        addOnNewIntentListener(::handleNewIntent)
        handleJobResultIntent(intent, viewModel::onVideoPreview)
        handleDeepLinkIntent(intent, viewModel::onDeepLinkNav)
        setContent { createContent(this) }
    }

    private fun handleNewIntent(newIntent: Intent) {
        handleJobResultIntent(newIntent, viewModel::onVideoPreview)
        handleDeepLinkIntent(newIntent, viewModel::onDeepLinkNav)
    }

    /**
     * Created lazily on first access and kept across configuration changes by the activity's
     * ViewModel store.
     */
    val viewModel: MainViewModel by viewModels()
}

@Composable
private fun MainActivity.createContent(activity: MainActivity) {
    val appState = rememberAppState()
    // Collected as state, so a route change recomposes this content and reapplies the status bar
    // style.
    val currentRoute by appState.collectCurrentRoute()
    LitVideoTheme {
        createInnerContent(
            appState = appState,
            activity = activity,
            currentRoute = currentRoute
        )
    }
}

@Composable
private inline fun createInnerContent(
    appState: AppState,
    activity: MainActivity,
    currentRoute: String
) {
    ApplicationNavHost(Modifier.fillMaxSize(), appState)
    handleStatusBarState(currentRoute)
    val globalEvents = activity.viewModel.globalEventFlow
    val viewModel = activity.viewModel
    // Remembered so the same function reference is passed on each recomposition unless the view
    // model instance changes.
    val kk = remember(viewModel) {
        viewModel::onPermissionDone
    }
    HandleNavigationEvent(globalEvents, appState = appState, kk)

    val recRepo = activity.viewModel.aiJobEventRepository
    HandleAiJobEffect(activity, appState, recRepo)
    val cartFlow = activity.viewModel.cartFlow
    // Every emitted URL opens the cart browser route.
    LaunchedEffect(cartFlow) {
        cartFlow.collect { url ->
            appState.navController.navigate(
                ICartBrowserRoute(url)
            )
        }
    }
}
