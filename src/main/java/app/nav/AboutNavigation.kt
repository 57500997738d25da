package app.nav

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.compose.dialog
import app.home.ui.AboutScreenRoute
import app.home.ui.FaqScreen
import app.home.ui.ReviewDialog
import app.home.ui.pointUseRuleRoute
import com.fennovia.home.nav.AboutRoute
import com.fennovia.home.nav.FAQRoute
import com.fennovia.home.nav.PointsRuleRoute
import com.fennovia.home.nav.ReviewDialogRoute

/**
 * Every destination here returns through the same onBack, and all URLs, including the fixed policy
 * and terms pages, go through onActionView.
 */
internal fun NavGraphBuilder.addAboutRoutes(
    onBack: () -> Unit,
    onFeedBack: () -> Unit,
    onActionView: (String) -> Unit,
) {
    composable<AboutRoute> {
        AboutScreenRoute(
            onBackToHome = onBack,
            openUrl = onActionView,
            openPrivacyPolicy = { onActionView("https://www.vendor.example/about-us/privacy-policy/") },
            openTermsConditions = { onActionView("https://www.vendor.example/about-us/terms-conditions/") },
        )
    }
    composable<PointsRuleRoute> {
        pointUseRuleRoute(onBackToHome = onBack)
    }
    composable<FAQRoute> {
        FaqScreen(onBackToHome = onBack)
    }
    // Tapping outside does not close the review dialog. Back press still does by default, and
    // dismissal calls onBack.
    dialog<ReviewDialogRoute>(dialogProperties = DialogProperties(dismissOnClickOutside = false)) {
        ReviewDialog(
            onDismiss = onBack,
            onFeedBackView = onFeedBack
        )
    }
}
