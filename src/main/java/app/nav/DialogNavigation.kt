/*
 * Opens two modal dialogs that carry typed arguments, and registers those dialog destinations on a
 * graph. The navigate helpers put the bean data into the route object itself. Registration then
 * supplies a typeMap entry for each bean type so the navigation library can encode it into the
 * route and decode it back. The typeMap keys therefore have to match the property types of
 * VersionUpdateDialogRoute and NewFunctionDialogRoute.
 */
package app.nav

import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.dialog
import androidx.navigation.navOptions
import app.home.ui.VersionUpdateDialogRoute as VersionUpdateDialogScreen
import app.home.ui.showNewFunctionDialog as newFunctionDialog
import com.fennovia.data.model.PopBean
import com.fennovia.data.model.WhatsNewBean
import com.fennovia.home.nav.NewFunctionDialogRoute
import com.fennovia.home.nav.VersionUpdateDialogRoute
import com.fennovia.home.nav.popListType
import com.fennovia.home.nav.whatsNewType
import kotlin.reflect.typeOf

/**
 * A caller-supplied navOption replaces the default entirely. Without one, entries above an
 * existing update dialog are popped, and launchSingleTop keeps repeated calls from stacking a
 * second copy on top.
 */
internal fun NavController.navigateVersionUpdate(
    upgradeInformationBean: WhatsNewBean,
    navOption: NavOptions? = null
) {
    navigate(
        VersionUpdateDialogRoute(upgradeInformationBean),
        navOption ?: navOptions {
            popUpTo<VersionUpdateDialogRoute> {}
            launchSingleTop = true
        }
    )
}

/**
 * Uses the same stacking rule as navigateVersionUpdate, but the options are fixed here and cannot
 * be overridden by the caller.
 */
internal fun NavController.navigateToNewFunctionDialog(popList: List<PopBean>) {
    navigate(NewFunctionDialogRoute(popList), navOptions {
        popUpTo<NewFunctionDialogRoute> {}
        launchSingleTop = true
    })
}

internal fun NavGraphBuilder.addDialogRoutes(
    onActionView: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Both dialogs turn off outside taps and the back key, so they close only when their content
    // calls onCancel or onBack.
    dialog<VersionUpdateDialogRoute>(
        typeMap = mapOf(typeOf<WhatsNewBean>() to whatsNewType),
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false,
            dismissOnBackPress = false,
        )
    ) {
        VersionUpdateDialogScreen(
            onActionView = onActionView,
            onCancel = onBack
        )
    }

    dialog<NewFunctionDialogRoute>(
        typeMap = mapOf(typeOf<List<PopBean>>() to popListType),
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false,
            dismissOnBackPress = false,
        )
    ) {
        newFunctionDialog(
            onBack = onBack
        )
    }
}
