package app.nav

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navOptions
import androidx.navigation.toRoute
import app.home.ui.GuidePageScreen
import app.home.ui.HomeNavigationScreen
import app.home.ui.MeScreenRoute
import com.fennovia.home.nav.GuideRoute
import com.fennovia.home.nav.HomeRoute
import com.fennovia.home.nav.Me

/**
 * Callbacks are forwarded unchanged to the screens, except that Me adapts onProduct.
 */
internal fun NavGraphBuilder.addHomeRoutes(
    onGuidePage: () -> Unit,
    onLogin: () -> Unit,
    onAboutClick: () -> Unit,
    onProduct: (Any?, String) -> Unit,
    onUserProfile: () -> Unit,
    onActionView: (String) -> Unit,
    onPointsRule: () -> Unit,
    onFeedBack: (String) -> Unit,
    onFaceSwap: (Any, Boolean, String, String?) -> Unit,
    onAIEffect: () -> Unit,
    onLipSync: (Boolean, String?, String?, String?, String?, String?) -> Unit,
    onChargeRecord: () -> Unit,
    onTemplateToVideo: (Any, String) -> Unit,
    onPersonalInformation: () -> Unit,
    onTextToVideo: (Boolean, String?, String?) -> Unit,
    onImageToVideo: (Boolean, String?, String?) -> Unit,
    onVideoExtend: (Boolean, String?, String?, Long?, String?) -> Unit,
    onTemplateRetry: (Boolean, String?, String?, String?) -> Unit,
    onBack: () -> Unit,
    onVideoPreview: (String) -> Unit,
    onImagePreview: (String) -> Unit,
) {
    composable<GuideRoute> {
        GuidePageScreen(
            onBackToHome = onBack
        )
    }
    composable<HomeRoute> {
        // initTab comes from the route arguments, so whoever navigates here picks the starting
        // tab, e.g. 1 from navigateToHome.
        val initTabRoute = it.toRoute<HomeRoute>()
        HomeNavigationScreen(
            initTabsRoute = initTabRoute.initTab,
            onGuideClick = onGuidePage,
            onProduct = onProduct,
            onTemplateToVideo = onTemplateToVideo,
            onPersonalInformation = onPersonalInformation,
            onFeedBack = onFeedBack,
            onFaceSwap = onFaceSwap,
            onAIEffect = onAIEffect,
            onLipSync = onLipSync,
            onActionView = onActionView,
            onVideoPreview = onVideoPreview,
            onImagePreview = onImagePreview,
            onTextToVideo = onTextToVideo,
            onImageToVideo = onImageToVideo,
            onVideoExtend = onVideoExtend,
            onTemplateRetry = onTemplateRetry
        )
    }

    composable<Me> {
        MeScreenRoute(
            onLogin = onLogin,
            onAboutClick = onAboutClick,
            onUserProfile = onUserProfile,
            onPointsRule = onPointsRule,
            onChargeRecord = onChargeRecord,
            onProduct = { onProduct(null, it) },
            onActionView = onActionView,
            onFeedBack = onFeedBack,
            onBack = onBack
        )
    }
}

/**
 * Opens home on tab 1. The inclusive popUpTo drops the existing HomeRoute entry and everything
 * above it before pushing the new one, so Guide→Home→A becomes Guide→Home. With no HomeRoute on
 * the stack, nothing is popped.
 */
internal fun NavController.navigateToHome() {
    this.navigate(HomeRoute(initTab = 1), navOptions {
        popUpTo<HomeRoute> {
            inclusive = true
        }
        launchSingleTop = true
    })
}
