package app.mivovia.nav

import account.nav.ProductRoute
import androidx.navigation.NavController
import androidx.navigation.navOptions
import app.nav.navigateToHome as navigateToLibrary
import com.fennovia.func.nav.CustomToVideoRoute
import com.fennovia.home.nav.HomeRoute

// Targets of the action codes a deep link or a pushed message carries (NavEvent.ActionCode).

/** "0": the product page. */
fun NavController.navigateToVip() = navigate(ProductRoute(source = "Vip"))

/** "1": the creation hub, to make another video. */
fun NavController.navigateToTryAgain() = navigate(CustomToVideoRoute())

/** "2": the product page, opened to upgrade. */
fun NavController.navigateToUpdate() = navigate(ProductRoute(source = "Update"))

/** "3": home on its home tab, in place of the home already on the stack. */
fun NavController.navigateToHome() = navigate(HomeRoute(initTab = 0), navOptions {
    popUpTo<HomeRoute> { inclusive = true }
    launchSingleTop = true
})

/** "4": the library tab with the AI history. */
fun NavController.navigateToAiHistory() = navigateToLibrary()

/** "5": the product page, opened for the free trial. */
fun NavController.navigateToFreeTrial() = navigate(ProductRoute(source = "FreeTrial"))
