/*
 * Registers the guide, home and Me destinations, and offers a helper that returns to home. The
 * graph holds no state of its own: every user action is passed out through the callbacks given to
 * addHomeRoutes. The home destination reads its starting tab from its route arguments and forwards
 * most feature callbacks unchanged to the home screen. The Me screen reuses several of the same
 * callbacks, adapting one of them.
 */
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
import com.fennovia.data.model.ImageHistoryBean
import com.fennovia.data.model.VideoHistoryBean
import com.fennovia.data.model.VideoTemplateBean

/**
 * Every callback is forwarded as it is, except onProduct on the Me screen, which is adapted there.
 */
internal fun NavGraphBuilder.addHomeRoutes(
    onGuidePage: () -> Unit,
    onLogin: () -> Unit,
    onAboutClick: () -> Unit,
    onProduct: (String?, String) -> Unit,
    onUserProfile: () -> Unit,
    onActionView: (String) -> Unit,
    onPointsRule: () -> Unit,
    onFeedBack: (String?) -> Unit,
    onFaceSwap: (String?, String?, String?, String?) -> Unit,
    onAIEffect: () -> Unit,
    onLipSync: (String?, String?, String?, String?, String?, String?) -> Unit,
    onChargeRecord: () -> Unit,
    onTemplateToVideo: (VideoTemplateBean, List<VideoTemplateBean>) -> Unit,
    onPersonalInformation: () -> Unit,
    onTextToVideo: (String?, String?, String?) -> Unit,
    onImageToVideo: (String?, String?, String?) -> Unit,
    onVideoExtend: (String?, String?, String?, String?, String?) -> Unit,
    onTemplateRetry: (VideoTemplateBean, String, String?, String?) -> Unit,
    onBack: () -> Unit,
    onVideoPreview: (VideoHistoryBean) -> Unit,
    onImagePreview: (ImageHistoryBean) -> Unit,
) {
    composable<GuideRoute> {
        GuidePageScreen(
            onBack = onBack
        )
    }
    composable<HomeRoute> {
        // toRoute decodes the back-stack entry's arguments back into a HomeRoute, so initTab is
        // whatever the navigating call supplied; navigateToHome, for example, passes 1.
        val initTabRoute = it.toRoute<HomeRoute>()
        HomeNavigationScreen(
            initialTab = initTabRoute.initTab,
            onGuide = onGuidePage,
            onProduct = onProduct,
            onClickVideoItem = onTemplateToVideo,
            onPersonalInformation = onPersonalInformation,
            onFeedback = onFeedBack,
            onFaceSwap = onFaceSwap,
            onAIEffect = onAIEffect,
            onLipSync = onLipSync,
            onActionView = onActionView,
            onClickVideoHistoryItem = onVideoPreview,
            onClickImageHistoryItem = onImagePreview,
            onTextToVideo = onTextToVideo,
            onImageToVideo = onImageToVideo,
            onVideoExtend = onVideoExtend,
            onTemplateRetry = onTemplateRetry
        )
    }

    composable<Me> {
        // MeScreenRoute's product callback takes only one string. That string becomes the second
        // argument of onProduct, and the first argument is always null from this screen.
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
 * Opens home on tab 1. When a HomeRoute is already on the back stack, it and every entry above it
 * are removed before the new one is added, so back from home does not return to the old home or
 * the screens above it. launchSingleTop prevents a duplicate entry if home is already on top.
 */
internal fun NavController.navigateToHome() {
    this.navigate(HomeRoute(initTab = 1), navOptions {
        popUpTo<HomeRoute> {
            inclusive = true
        }
        launchSingleTop = true
    })
}
