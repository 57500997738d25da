/*
 * Shows a full-screen web checkout and connects its page to the shared cart browser. The view
 * model only hands over the injected ICartBrowser; the screen wires it into the page's bridge and
 * calls disconnect on it when the screen leaves composition.
 */
package account.ui

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import app.logging.ICartBrowser
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CartBrowserViewModel @Inject constructor(val cartBrowser: ICartBrowser) : ViewModel()

/**
 * The web checkout: loads the cart page with MembershipJsBridge as its "JSKit" interface. The
 * page's purchase-finished call hands the e-mail to the waiting order; leaving the page drops
 * the wait.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun CartBrowserScreen(
    buyUrl: String,
    navBack: () -> Unit,
    viewModel: CartBrowserViewModel = hiltViewModel()
) {
    /**
     * System back leaves the checkout at once rather than going back within the page.
     */
    BackHandler(onBack = navBack)
    DisposableEffect(viewModel) {
        onDispose { viewModel.cartBrowser.disconnect() }
    }
    AndroidView(
        modifier = Modifier.fillMaxSize().systemBarsPadding(),
        factory = { context ->
            WebView(context).apply {
                // The page reaches the bridge through JavaScript, and DOM storage lets it use Web
                // Storage.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = WebViewClient()
                // Bridge callbacks are posted to the WebView's main-thread queue before they
                // navigate or reach the view model.
                val bridge = MembershipJsBridge(
                    onBack = { post(navBack) },
                    onPurchaseFinish = { email -> post { viewModel.cartBrowser.sendEmail(email) } }
                )
                addJavascriptInterface(bridge, "JSKit")
                loadUrl(buyUrl)
            }
        }
    )
}
