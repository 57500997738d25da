/*
 * Registers the account destinations (third-party login, account login, binding, password
 * recovery, profile editing, cancellation and feedback) in a Compose navigation graph, and adds
 * two NavController helpers that open the login entries. The screens never navigate by themselves.
 * Each one gets callbacks that accountGraph takes from its caller, so the host decides where every
 * action leads. Destinations that need arguments read them back from their back stack entry with
 * toRoute.
 */
package account.nav

import account.birthday.BirthdayScreen
import account.ui.AccountScreenRoute
import account.ui.BindAccountScreenRoute
import account.ui.ChangeCountryScreenRoute
import account.ui.ChangeInfoType
import account.ui.ChangeNameOrAddressScreenRoute
import account.ui.ChangeNotificationEmailScreenRoute
import account.ui.FeedBackScreenRoute
import account.ui.CancelAccountScreenRoute
import account.ui.ForgetPasswordScreenRoute
import account.ui.InformationScreenRoute
import account.ui.ThirdPartyLoginScreen
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import androidx.navigation.toRoute
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog

/**
 * The default options are used only when the caller passes null. Any options the caller supplies
 * replace both settings below.
 */
fun NavController.navigateToThirdPartyLogin(
    options: NavOptions? = null
) {
    // 执行导航
    navigate(ThirdPartyLoginRoute, options ?: navOptions {
        // Pops the entries above an existing ThirdPartyLoginRoute; without inclusive, that entry
        // itself stays. Together with launchSingleTop, navigating again reuses the login screen
        // instead of stacking a copy.
        popUpTo(ThirdPartyLoginRoute)
        launchSingleTop = true // 避免重复添加
    })
}

/**
 * With the defaults this builds AccountRoute(isDefaultLogin = true, defaultEmail = ""). The login
 * mode and prefilled email travel inside the route object.
 */
fun NavController.navigateToAccount(
    isDefaultLogin :Boolean = true,
    defaultEmail:String ="",
    options: NavOptions? = null
  ) {
    // 构建目标路由
    val route = AccountRoute(isDefaultLogin = isDefaultLogin, defaultEmail)
    // 执行导航
    navigate(route, options ?: navOptions {
        // Repeated calls return to the existing account login entry instead of piling up login
        // screens.
        popUpTo(route)
        launchSingleTop = true // 避免重复添加
    })
}

/**
 * Every action of the screens below goes out through these caller-supplied callbacks. onBack is
 * shared by nearly every destination as its close or cancel action.
 */
fun NavGraphBuilder.accountGraph(
    onBack: () -> Unit,
    onEmailAccountLogin: (Boolean, String) -> Unit,
    onLoginSuccess: () -> Unit,
    onNavigateUpFromThirdPartyLogin: () -> Unit,
    onEditBindAccount: (BindAccountRoute) -> Unit,
    navToTarget: (Any) -> Unit,
    onToYourSettings: () -> Unit,
    navigateToFeedBack: (String) -> Unit,
    navigateFromLogoutSuccess: () -> Unit,
    navToLogin: () -> Unit,
    onPrivacySecond: (String) -> Unit,
    onToTerms: () -> Unit
) {
    // The callers' names, in the order the destinations below use them.
    val onAccountLoginSuccess = onNavigateUpFromThirdPartyLogin
    val onBindAccount = onEditBindAccount
    val onChangeUserInfo = navToTarget
    val onForgetPassword = onToYourSettings
    val actionView = navigateToFeedBack
    // The bind screen's success action runs the caller's navigateFromLogoutSuccess.
    val onBindAccountLoginSuccess = navigateFromLogoutSuccess
    // The profile screen and the cancel screen both finish a successful cancellation through
    // navToLogin.
    val onCancelAccountSuccess = navToLogin
    val onCancelAccountHasSubPermission = onPrivacySecond
    val onCancelAccount = onToTerms


    // On push, the screen slides in from the right over 500 ms; on pop, it slides back out to the
    // right. The screen underneath gets no animation.
    composable<ThirdPartyLoginRoute>(

        enterTransition = {
            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500))
        }, // 进入动画
        exitTransition = { ExitTransition.None }, // 退出动画（弹出时触发）
        popEnterTransition = { EnterTransition.None }, // 返回时进入动画
        popExitTransition = {
            slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500))
        },
    ) {

        // remember keys each lambda on its callback, so the screen receives the same instance
        // across recompositions.
        ThirdPartyLoginScreen(
            onLoginSuccess = onLoginSuccess,

            onBack = onBack,
            onGoogleLoginNeedBind = remember(onBindAccount) {
                { email: String, params: String?, logoutWay: String?, view: String?, loginType: String ->
                    onBindAccount(BindAccountRoute(email, params ?: "", logoutWay ?: "", loginType, view ?: ""))
                }
            },
            onAccountLogin = onEmailAccountLogin,
            onPrivacy = remember(actionView) {{ actionView("https://www.company.example/about-us/privacy-policy/") } },
            onUse = remember(actionView) {{ actionView("https://www.company.example/about-us/terms-conditions/") } },

        )

    }


    composable<AccountRoute>(
        enterTransition = { fadeIn(tween(500)) }, // 进入动画
        exitTransition = { fadeOut(tween(500)) }, // 退出动画（弹出时触发）
        popEnterTransition = { EnterTransition.None }, // 返回时进入动画
        popExitTransition = { ExitTransition.None },
    ) {
        // The screen's forgot-password action calls the caller's onToYourSettings. Its login
        // success uses onNavigateUpFromThirdPartyLogin.
        AccountScreenRoute(
            onBack = onBack,
            onForgetPassword = onForgetPassword,
            onLoginSuccess = onAccountLoginSuccess,
        )

    }

    composable<BindAccountRoute>(
        enterTransition = { fadeIn(tween(500)) }, // 进入动画
        exitTransition = { fadeOut(tween(500)) }, // 退出动画（弹出时触发）
        popEnterTransition = { EnterTransition.None }, // 返回时进入动画
        popExitTransition = { ExitTransition.None },
    ) {

        BindAccountScreenRoute(
            onLoginSuccess = onBindAccountLoginSuccess,
            onBack = onBack
        )
    }

    composable<ForgotPasswordRoute>(
        enterTransition = { fadeIn(tween(500)) }, // 进入动画
        exitTransition = { fadeOut(tween(500)) }, // 退出动画（弹出时触发）
        popEnterTransition = { EnterTransition.None }, // 返回时进入动画
        popExitTransition = { ExitTransition.None },
    ) {
        // Both the back action and the register action leave the screen through onBack.
        ForgetPasswordScreenRoute(
            onBack = onBack,
            onRegister = onBack)
    }

    composable<UserProfileRoute> {
        // Each field edit is sent through navToTarget as a route object. First name, last name and
        // address share ChangeNameOrAddressRoute and differ only by the ChangeInfoType type value.
        InformationScreenRoute(
            onCancelAccount = onCancelAccount,
            onBack = onBack,
            onChangeCountry = remember(onChangeUserInfo) {
                { onChangeUserInfo(ChangeCountryRoute) }
            },
            onChangeFirstName = remember(onChangeUserInfo) {
                { onChangeUserInfo(ChangeNameOrAddressRoute(ChangeInfoType.ChangeFirstName.type)) }
            },
            onChangeLastName = remember(onChangeUserInfo) {
                { onChangeUserInfo(ChangeNameOrAddressRoute(ChangeInfoType.ChangeLastName.type)) }
            },
            onChangeAddress = remember(onChangeUserInfo) {
                { onChangeUserInfo(ChangeNameOrAddressRoute(ChangeInfoType.ChangeAddress.type)) }
            },
            onChangeNoticeEmail = remember(onChangeUserInfo) {
                { onChangeUserInfo(ChangeNoticeEmailRoute) }
            },
            onCancelAccountHasSubPermission = onCancelAccountHasSubPermission,
            cancelSuccess = onCancelAccountSuccess
        )

    }
    composable<ChangeNameOrAddressRoute>{
        // 从 arguments 获取参数
        val args = it.toRoute<ChangeNameOrAddressRoute>()
        // This type is the value set by the matching onChange… lambda in the profile destination,
        // and the screen uses it to decide which field it edits.
        val type = args.type

        ChangeNameOrAddressScreenRoute(
            type = type,
            onCancel = onBack
        )
    }

    composable<ChangeNoticeEmailRoute>() {
        ChangeNotificationEmailScreenRoute(
            onBack = onBack
        )
    }
    composable<ChangeCountryRoute> {
        ChangeCountryScreenRoute(
            onCancel = onBack
        )

    }

    composable<CancelAccountRoute> {
        CancelAccountScreenRoute(
            onBack = onBack,
            onCancelAccountSuccess = onCancelAccountSuccess
        )

    }
    // Registered with dialog, so it opens as an overlay above the current destination instead of
    // replacing it. It shows BirthdayScreen with the email carried in the route.
    dialog<CancelAccountHasSubDialogRoute> {
        val args = it.toRoute<CancelAccountHasSubDialogRoute>()
        BirthdayScreen(args.email, onBack = onBack)

    }
    composable<FeedBackRoute>(){
        // Email and type both come from this entry's FeedBackRoute arguments. Each toRoute call
        // decodes them again.
        val email = it.toRoute<FeedBackRoute>().email
        FeedBackScreenRoute(
            onBack = onBack,
            type = it.toRoute<FeedBackRoute>().type,
            email = email
        )

    }

}
