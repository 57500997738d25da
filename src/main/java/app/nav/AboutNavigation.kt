/*
 * Registers the about-section destinations on a navigation graph: three full-screen pages and one
 * dialog, each wired only to callbacks the caller passes in. Every destination backs out through
 * the same onBack, and the privacy and terms links are handed to onActionView as strings instead
 * of being opened here.
 */
package app.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.compose.dialog
import app.home.ui.AboutScreenRoute
import app.home.ui.FAQScreenRoute
import app.home.ui.ReviewDialog
import app.home.ui.PointUseRuleRoute
import com.fennovia.home.nav.AboutRoute
import com.fennovia.home.nav.FAQRoute
import com.fennovia.home.nav.PointsRuleRoute
import com.fennovia.home.nav.ReviewDialogRoute

internal fun NavGraphBuilder.addAboutRoutes(
    onBack: () -> Unit,
    onFeedBack: () -> Unit,
    onActionView: (String) -> Unit,
) {
    composable<AboutRoute> {
        AboutScreenRoute(
            onBack = onBack,
            onUpdateJump = onActionView,
            onClickPrivacy = { onActionView("https://www.vendor.example/about-us/privacy-policy/") },
            onClickEULA = { onActionView("https://www.vendor.example/about-us/terms-conditions/") },
        )
    }
    composable<PointsRuleRoute> {
        PointUseRuleRoute(onBack = onBack)
    }
    composable<FAQRoute> {
        FAQScreenRoute(onBack = onBack)
    }
    // The review dialog ignores taps outside it, so it closes through its own callbacks or, by the
    // library default, the back key.
    dialog<ReviewDialogRoute>(dialogProperties = DialogProperties(dismissOnClickOutside = false)) {
        ReviewDialog(
            onBack = onBack,
            onFeedBack = onFeedBack
        )
    }
}
