/*
 * Builds the app's single navigation host and connects every screen callback from the feature
 * graphs to a concrete navigation action. ApplicationNavHost provides the NavController through
 * LocalNavController, starts at HomeRoute(0) and sets the default slide animations.
 * registerNavGraph then adds six graphs to the builder, handing each one lambdas or method
 * references bound to the same AppState. Most private helpers just pass a route to AppState.nav,
 * while a few call the NavController directly to pop entries first. The back stack left after a
 * move therefore depends on which helper a callback is wired to.
 */
package app.nav2

import account.nav.UserProfileRoute as AccountPageRoute
import account.nav.AccountRoute
import account.nav.BindAccountRoute
import account.nav.FeedBackRoute
import account.nav.CancelAccountRoute as LoginRoute
import account.nav.RechargeRecordRoute
import account.nav.CancelAccountHasSubDialogRoute as WebUrlRoute
import account.nav.ForgotPasswordRoute as YourSettingsRoute
import account.nav.accountGraph
import account.nav.navigateToAccount
import account.nav.navigateToProduct
import account.nav.navigateToThirdPartyLogin
import account.nav.productGraph
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.navOptions
import account.nav.ThirdPartyLoginRoute
import com.fennovia.data.model.ImageHistoryBean
import com.fennovia.data.model.VideoHistoryBean
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.repository.AIJobType
import com.fennovia.func.nav.CustomToVideoRoute
import com.fennovia.func.nav.TemplateToVideoRoute
import com.fennovia.func.nav.VideoJobRoute
import com.fennovia.func.nav.VideoPreviewRoute
import com.fennovia.home.nav.AboutRoute
import com.fennovia.home.nav.GuideRoute
import com.fennovia.home.nav.HomeRoute
import com.fennovia.home.nav.Me
import com.fennovia.home.nav.PointsRuleRoute
import app.image2.LocalNavController
import app.nav.addAboutRoutes as dialogGraph
import app.nav.addHomeRoutes as homeGraph
import app.nav.addDialogRoutes as messageGraph
import app.nav.navigateToHome
import logging.LogUtils
import video.mivoViaGraph
import video.navToAIEffectToVideo
import video.navToExtendVideo
import video.navToFaceSwap
import video.navToImageToVideo
import video.navToLipSyncToVideo
import video.navToTextToVideo

/**
 * Pops the current entry before navigating, so the job screen replaces it. Back from the job then
 * returns to the entry that was beneath the caller, not to the caller.
 */
private fun navigateToVideoJob(appState: AppState, it: VideoJobRoute) {
    appState.navController.popBackStack()
    appState.navController.navigate(it)
}

/**
 * The non-inclusive popUpTo clears everything above the topmost VideoPreviewRoute while keeping
 * that entry. launchSingleTop then lets that preview be reused with the new arguments instead of
 * stacking a second one. If no preview is on the stack, nothing is popped and the preview is
 * simply pushed.
 */
private fun navigateToVideoPreview(appState: AppState, previewRoute: VideoPreviewRoute) {
    appState.navController.navigate(previewRoute) {
        popUpTo<VideoPreviewRoute>()
        launchSingleTop = true
    }
}

private fun navigateToGuide(appState: AppState) {
    appState.nav(GuideRoute)
}

private fun navigateToAbout(appState: AppState) {
    appState.nav(AboutRoute)
}

/**
 * Used as popExitTransition: on back, the leaving screen slides out toward the end edge over 500
 * ms.
 */
private fun buildEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return scope.slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(500))
}

/**
 * The parameter named navController holds the whole AppState; only its navController property goes
 * to NavHost and to the composition local.
 */
@Composable
fun ApplicationNavHost(
    modifier: Modifier = Modifier,
    navController: AppState = rememberAppState()
) {
    // Wrapping NavHost lets any destination read the same NavController from LocalNavController
    // without having it passed down.
    CompositionLocalProvider(LocalNavController provides navController.navController) {
        // Together the four transitions give this effect: going forward, the new screen slides in
        // from the start edge while the old one leaves without animation. Going back, the popped
        // screen slides out to the end edge while the revealed one appears without animation.
        NavHost(
            navController = navController.navController,
            startDestination = HomeRoute(0),
            modifier = modifier,
            enterTransition = { buildHomeExitTransition(this) },
            exitTransition = { buildEmptyEnterTransition(this) },
            popEnterTransition = { buildEmptyExitTransition(this) },
            popExitTransition = { buildEnterTransition(this) },
            builder = { registerNavGraph(navController, this) }
        )
    }
}

/**
 * Used as enterTransition: the incoming screen slides in from the start edge over 500 ms.
 */
fun buildHomeExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return scope.slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(500))
}

/**
 * Used as exitTransition, so the screen being covered does not animate.
 */
fun buildEmptyEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
    return ExitTransition.None
}

/**
 * Used as popEnterTransition, so the screen uncovered by a back press does not animate.
 */
fun buildEmptyExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
    return EnterTransition.None
}

/**
 * Registration order here only sets the order in which graphs are added to the builder. Every
 * callback captures the same appState, so all graphs act on one back stack.
 */
private fun registerNavGraph(
    appState: AppState,
    navHost: NavGraphBuilder
) {
    // These arguments are positional and must follow homeGraph's parameter order. Several share
    // the same function type, so a swap would still compile. The face-swap lambda passes only the
    // history id and drops the other three values; the extend-video lambda drops its fourth value.
    navHost.homeGraph(
        { navigateToGuide(appState) },
        appState.navController::navigateToThirdPartyLogin,
        { navigateToAbout(appState) },
        appState.navController::navigateToProduct,
        { navigateToAccountPage(appState) },
        appState::actionView,
        { navigateToPointsRule(appState) },
        { navigateToFeedBack(appState) },
        { historyId, _, _, _ -> appState.navController.navToFaceSwap(swapFaceHistoryId = historyId) },
        appState.navController::navToAIEffectToVideo,
        appState.navController::navToLipSyncToVideo,
        { navigateToCreate(appState) },
        { item, currentList -> navigateToTemplateToVideo(appState, item, currentList) },
        { navigateToMe(appState) },
        appState.navController::navToTextToVideo,
        appState.navController::navToImageToVideo,
        { videoId, videoUrl, prompt, _, duration ->
            appState.navController.navToExtendVideo(videoId, videoUrl, prompt, duration)
        },
        { template, uri, imageUrl, tabType ->
            navigateToTemplateVideoJob(appState, template, uri, imageUrl, tabType)
        },
        appState.navController::navigateUp,
        {
            navigateToVideoHistoryPreview(appState, it)
        },
        {
            navigateToImageHistoryPreview(appState, it)
        },
    )

    // navigateToGuide here does not push a new guide; it returns to an existing one or goes up.
    navHost.productGraph(
        navigateToGuide = { navigateToGuideIfAbsent(appState) },
        navigateToProduct = appState.navController::navigateToProduct,
        navigateToProfile = appState::actionView
    )

    // The first three arguments are positional; navigateUp is given twice, for two different
    // parameters.
    navHost.accountGraph(
        appState.navController::navigateUp,
        appState.navController::navigateToAccount,
        appState.navController::navigateUp,
        onNavigateUpFromThirdPartyLogin = {
            navigateToLoginClearingStack(appState)
        },
        onEditBindAccount = {
            navigateToNavRoute(appState, it)
        },
        navToTarget = {
            navigateToAny(appState, it)
        },
        onToYourSettings = {
            navigateToSettingsRoute(appState)
        },
        navigateToFeedBack = appState::actionView,
        navigateFromLogoutSuccess = {
            navigateToLoginWithReset(appState)
        },
        navToLogin = {
            navigateToRouteWithOptions(appState)
        },
        onPrivacySecond = {
            navigateToWebUrl(appState, it)
        },
        onToTerms = {
            navigateToTermsRoute(appState)
        }
    )

    // Second callback opens FeedBackRoute through navigateToStartRoute.
    navHost.dialogGraph(
        appState.navController::navigateUp,
        {
            navigateToStartRoute(appState)
        },
        appState::actionView
    )
    // The second callback pops one entry and ignores the Boolean that popBackStack returns.
    navHost.messageGraph(
        appState::actionView,
        { appState.navController.popBackStack() }
    )
    // navVideoJob pushes the job on top of the stack, while navToTextToVideo goes through
    // navigateToVideoJob and replaces the current entry instead.
    navHost.mivoViaGraph(
        navUp = appState.navController::navigateUp,
        onNavigateToNotification = {
            navigateBack(appState)
        },
        onBackClicked = {
            navigateToFallbackRoute(appState)
        },
        customToVideo = { id, uri ->
            navigateToExtendVideoSetup(appState, id, uri)
        },
        customToVideoSecond = { uri ->
            navigateToHistoryImageToVideo(appState, uri)
        },
        navigateToProduct = appState.navController::navigateToProduct,
        navVideoJob = appState::nav,
        navToTextToVideo = { navigateToVideoJob(appState, it) },
        navPreview = { navigateToVideoPreview(appState, it) },
        navToCropImage = appState::nav
    )
}

private fun navigateToAccountPage(appState: AppState) {
    appState.nav(AccountPageRoute)
}

private fun navigateToPointsRule(appState: AppState) {
    appState.nav(PointsRuleRoute)
}

private fun navigateToFeedBack(appState: AppState) {
    appState.nav(FeedBackRoute())
}

private fun navigateToCreate(appState: AppState) {
    appState.nav(RechargeRecordRoute)
}

private fun navigateToTemplateToVideo(
    appState: AppState,
    item: VideoTemplateBean,
    currentList: List<VideoTemplateBean>
) {
    appState.nav(TemplateToVideoRoute(item, currentList))
}

private fun navigateToMe(appState: AppState) {
    appState.nav(Me)
}

private fun navigateToTemplateVideoJob(
    appState: AppState,
    template: VideoTemplateBean,
    uri: String,
    imageUrl: String?,
    tabType: String?
) {
    // Calls the NavController directly with no options, marking the job as a VideoTemplate retry.
    // The given uri becomes the first image and imageUrl the second.
    appState.navController.navigate(
        VideoJobRoute(
            videoJobType = AIJobType.VideoTemplate,
            videoTemplate = template,
            imageUri1 = uri,
            imageUri2 = imageUrl,
            source = "retry"
        )
    )
}

/**
 * Maps a video history record to the shared preview route. It fills resultUrl from finalVideoUrl
 * and leaves resultImageUrl empty.
 */
private fun navigateToVideoHistoryPreview(
    appState: AppState,
    it: VideoHistoryBean
) {
    appState.nav(
        VideoPreviewRoute(
            recordId = it.createId,
            videoName = it.videoImgTitle,
            originUrl = it.uploadImageUrl,
            resultUrl = it.finalVideoUrl,
            resultImageUrl = "",
            source = "Library"
        )
    )
}

/**
 * Mirror of the video case: resultUrl is left empty and resultImageUrl carries the finished image.
 */
private fun navigateToImageHistoryPreview(
    appState: AppState,
    it: ImageHistoryBean
) = appState.nav(
    VideoPreviewRoute(
        recordId = it.createId,
        videoName = it.templateImgTitle,
        originUrl = it.templateImgUrl,
        resultUrl = "",
        resultImageUrl = it.finalImageUrl,
        source = "Library"
    )
)

// Pops back to the guide screen when it is on the back stack, otherwise navigates up.
private fun navigateToGuideIfAbsent(appState: AppState) {
    // hasAnyBackStackRoute is given the fully qualified class name of GuideRoute.
    val name = GuideRoute::class.java.name
    if (appState.hasAnyBackStackRoute(name)) {
        // inclusive = false keeps the guide, so the guide itself is shown.
        appState.navController.popBackStack(
            route = GuideRoute,
            inclusive = false
        )
    } else {
        // Reached when no guide entry exists, so the user moves one level up instead.
        appState.navController.navigateUp()
    }
}

/**
 * Pops up to and including the topmost ThirdPartyLoginRoute, showing the screen beneath the point
 * where login began. If no such entry exists, popBackStack returns false and the stack is
 * unchanged.
 */
private fun navigateToLoginClearingStack(appState: AppState) {
    appState.navController.popBackStack<ThirdPartyLoginRoute>(
        inclusive = true
    )
}

private fun navigateToNavRoute(appState: AppState, it: BindAccountRoute) {
    appState.nav(it)
}

private fun navigateToAny(appState: AppState, nav: Any) {
    appState.nav(nav)
}

private fun navigateToSettingsRoute(appState: AppState) {
    appState.nav(YourSettingsRoute)
}

/**
 * Same pop as navigateToLoginClearingStack; used after a successful logout.
 */
private fun navigateToLoginWithReset(appState: AppState) {
    appState.navController.popBackStack<ThirdPartyLoginRoute>(
        inclusive = true
    )
}

private fun navigateToRouteWithOptions(appState: AppState) {
    // AccountRoute(false) is pushed above the existing HomeRoute, with everything between them
    // removed. Home is kept because popUpTo is not inclusive, and launchSingleTop avoids a
    // duplicate account screen on top.
    appState.nav(AccountRoute(false), navOptions {
        popUpTo<HomeRoute>()
        launchSingleTop = true
    })
}

private fun navigateToWebUrl(appState: AppState, it: String) {
    appState.nav(WebUrlRoute(it))
}

private fun navigateToTermsRoute(appState: AppState) {
    appState.nav(LoginRoute)
}

private fun navigateToStartRoute(appState: AppState) {
    appState.nav(FeedBackRoute())
}

/**
 * Despite the callback name onNavigateToNotification, this goes to home through navigateToHome.
 */
private fun navigateBack(appState: AppState) {
    appState.navController.navigateToHome()
}

private fun navigateToFallbackRoute(appState: AppState) {
    appState.nav(FeedBackRoute())
}

private fun navigateToExtendVideoSetup(
    appState: AppState,
    id: String,
    uri: String,
) {
    // The navOptions block runs while this call builds its options, so it reads the back stack as
    // it is at that moment.
    appState.navController.navToExtendVideo(
        id,
        uri,
        navOptions = navOptions {
            // Pop up to a custom-to-video screen if one is on the back stack, else to the preview.
            val routeList = ArrayList<NavBackStackEntry>()
            for (entry in appState.navController.currentBackStack.value) {
                val route = entry.destination.route
                // Type-safe routes are stored as strings built from the route's class name plus
                // its argument pattern, so a substring match finds CustomToVideoRoute entries.
                if (route != null && route.contains("CustomToVideoRoute")) {
                    routeList.add(entry)
                }
            }
            // Example: with a stack of Home, CustomToVideo, Preview, the CustomToVideo entry and
            // everything above it are removed, so back from the new screen lands on Home. With
            // Home, Preview, only the preview is removed.
            if (routeList.isEmpty()) {
                popUpTo<VideoPreviewRoute> {
                    inclusive = true
                }
            } else {
                popUpTo<CustomToVideoRoute> {
                    inclusive = true
                }
            }
            launchSingleTop = true
        }
    )
}

private fun navigateToHistoryImageToVideo(
    appState: AppState,
    uri: String
) {
    LogUtils.tag("LitVideoLog").log("onHistoryImageToVideoonHistoryImageToVideoonHistoryImageToVideo")
    // Uses the same pop-up choice as navigateToExtendVideoSetup; keep the two blocks in step if
    // the rule changes.
    appState.navController.navToImageToVideo(
        uri,
        navOptions = navOptions {
            // Pop up to a custom-to-video screen if one is on the back stack, else to the preview.
            val routeList = ArrayList<NavBackStackEntry>()
            for (entry in appState.navController.currentBackStack.value) {
                val route = entry.destination.route
                if (route != null && route.contains("CustomToVideoRoute")) {
                    routeList.add(entry)
                }
            }
            // No CustomToVideoRoute entry was found, so the preview it opened from is removed
            // along with it.
            if (routeList.isEmpty()) {
                popUpTo<VideoPreviewRoute> {
                    inclusive = true
                }
            } else {
                popUpTo<CustomToVideoRoute> {
                    inclusive = true
                }
            }
            launchSingleTop = true
        }
    )
}
