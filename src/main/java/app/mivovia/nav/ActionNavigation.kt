package app.mivovia.nav

import account.nav.ProductRoute
import androidx.navigation.NavController
import app.nav.navigateToHome
import com.fennovia.func.nav.CustomToVideoRoute

// Targets of the action codes a deep link or a pushed message carries (NavEvent.ActionCode).

/** "0": the product page. */
fun NavController.navigateToVip() = navigate(ProductRoute(source = "Vip"))

/** "1": the creation hub, to make another video. */
fun NavController.navigateToTryAgain() = navigate(CustomToVideoRoute())

/** "2": the product page, opened to upgrade. */
fun NavController.navigateToUpdate() = navigate(ProductRoute(source = "Update"))

/** "4": the library tab with the AI history. */
fun NavController.navigateToAiHistory() = navigateToHome()

/** "5": the product page, opened for the free trial. */
fun NavController.navigateToFreeTrial() = navigate(ProductRoute(source = "FreeTrial"))
