/*
 * Wires the product, recharge-record and cart-browser destinations into a navigation graph and
 * provides the call that opens the product screen. productGraph takes three caller-supplied
 * callbacks and hands them to each destination's builder, so these screens never touch the
 * NavController themselves. A destination rebuilds its typed route from the back stack entry only
 * where it needs arguments, as the cart browser does for its buy URL. Legal-page links from the
 * product screen go out through the profile callback with fixed addresses. The recharge-record
 * screen reopens the product screen with no video URL.
 */
package account.nav

import account.ui.CartBrowserScreen
import account.ui.productRoute
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navOptions
import androidx.navigation.toRoute

/**
 * Navigates with the typed route: source must be given, while the video URL may be null, which is
 * also ProductRoute's own default.
 */
fun NavController.navigateToProduct(routeVideoUrl: String? = null, source: String) {
    this.navigate(
        ProductRoute(routeVideoUrl, source),
        navOptions {
            productNavOptions(this)
        }
    )
}

// Replaces any product screen already on the back stack and keeps a single instance on top.
private val productNavOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo<ProductRoute> {
        inclusive = true
    }
    launchSingleTop = true
}

fun NavGraphBuilder.productGraph(
    navigateToGuide: (() -> Unit),
    navigateToProduct: ((String?, String) -> Unit),
    navigateToProfile: ((String) -> Unit),
) {
    // Every destination below uses this guide callback as its back action.
    val onBack = navigateToGuide
    val onProduct = navigateToProduct
    val onActionView = navigateToProfile
    composable<ProductRoute>(
        typeMap = emptyMap()
    ) { navBackStackEntry ->
        buildProductScreen(
            onBack,
            onActionView,
            navBackStackEntry
        )
    }
    composable<RechargeRecordRoute>(
        typeMap = emptyMap()
    ) { navBackStackEntry ->
        buildProductDetailScreen(
            onBack,
            onProduct,
            navBackStackEntry
        )
    }
    composable<ICartBrowserRoute>(
        typeMap = emptyMap()
    ) { navBackStackEntry ->
        buildScreenContent(
            onBack,
            navBackStackEntry
        )
    }
}


@Composable
private fun buildScreenContent(
    onBack: () -> Unit,
    navBackStackEntry: NavBackStackEntry
) {
    // Decodes the arguments stored in the entry back into the typed route so its buy URL can be
    // read.
    val navArgs = navBackStackEntry.toRoute<ICartBrowserRoute>()
    CartBrowserScreen(navArgs.buyUrl, navBack = onBack)
}


@Composable
private fun buildProductScreen(
    onBack: () -> Unit,
    onActionView: ((String) -> Unit),
    navBackStackEntry: NavBackStackEntry
) {
    // Each legal link forwards a fixed page address to the profile callback.
    productRoute(
        onBack = onBack,
        onEula = {
            openTermsConditions(onActionView)
        },
        onPrivacyPolicy = {
            openPrivacyPolicy(onActionView)
        },
        onAutoRenewalAgreement = {
            openLicenseAgreement(onActionView)
        }
    )
}

private val openTermsConditions: ((((String) -> Unit)) -> Unit) = { onActionView ->
    onActionView.invoke("https://www.appmaker.example/about-us/terms-conditions/")
}
private val openPrivacyPolicy: ((((String) -> Unit)) -> Unit) = { onActionView ->
    onActionView.invoke("https://www.appmaker.example/about-us/privacy-policy/")
}
private val openLicenseAgreement: ((((String) -> Unit)) -> Unit) = { onActionView ->
    onActionView.invoke("https://www.appmaker.example/about-us/license-agreement/")
}

@Composable
private fun buildProductDetailScreen(
    onBack: () -> Unit,
    onProduct: ((String?, String) -> Unit),
    navBackStackEntry: NavBackStackEntry
) {
    account.ui.RechargeRecordScreenRoute(
        onBack,
        onProduct = {
            invokeProductAction(onProduct, it)
        }
    )
}

/**
 * For the value "abc", this calls onProduct(null, "abc"), which drops any video URL and passes the
 * value through unchanged.
 */
private val invokeProductAction: ((((String?, String) -> Unit), String) -> Unit) = { onProduct, value ->
    onProduct.invoke(null, value)
}
