/*
 * Collects a flow of NavEvent and turns each event into one navigation call on the AppState's nav
 * controller, or into setting a shared boolean state. Dialog events are checked against the back
 * stack first: review, version-update and new-function dialogs never open while the account route
 * is on it, and the account screen is not opened while the version-update dialog is on it.
 * Preview, Launch and action-code events navigate with no back-stack check. emit only awaits
 * handleEvent, so events are handled one at a time in the order they arrive.
 */
package app.di

import androidx.compose.runtime.MutableState
import androidx.navigation.navOptions
import account.nav.AccountRoute
import account.nav.ProductRoute
import account.nav.navigateToAccount
import app.nav.navigateVersionUpdate as navigateToVersionUpdateDialog
import app.mivovia.nav.navigateToAiHistory
import app.mivovia.nav.navigateToFreeTrial
import app.mivovia.nav.navigateToHome
import app.mivovia.nav.navigateToTryAgain
import app.mivovia.nav.navigateToUpdate
import app.mivovia.nav.navigateToVip
import app.nav.navigateToNewFunctionDialog
import app.network.data.NavEvent
import app.nav2.AppState
import com.fennovia.func.nav.TemplateToVideoRoute
import com.fennovia.func.nav.VideoPreviewRoute
import com.fennovia.home.nav.ReviewDialogRoute
import com.fennovia.home.nav.VersionUpdateDialogRoute
import kotlinx.coroutines.flow.FlowCollector

/**
 * accept is the remembered state of the composable that built this collector. AcceptPermission
 * sets it to true, and nothing here resets it.
 */
class NavEventCollector(
    private val appState: AppState,
    private val accept: MutableState<Boolean>
) : FlowCollector<NavEvent> {
    override suspend fun emit(value: NavEvent) = handleEvent(value)

    private suspend fun handleEvent(event: NavEvent) {
        when (event) {
            is NavEvent.Ignored -> {}
            NavEvent.Review -> {
                if (!appState.hasBackStackRoute(AccountRoute::class.java.name)) {
                    appState.navController.navigate(
                        route = ReviewDialogRoute,
                        navOptions = navOptions {
                            // launchSingleTop stops a second Review event from stacking another
                            // review dialog when one is already on top.
                            launchSingleTop = true
                        }
                    )
                }
            }

            is NavEvent.VersionUpdate -> {
                // The dialog's own route is also checked, so repeated VersionUpdate events open
                // only one update dialog.
                if (
                    !appState.hasAnyBackStackRoute(
                        AccountRoute::class.java.name, VersionUpdateDialogRoute::class.java.name
                    )
                ) {
                    appState.navController.navigateToVersionUpdateDialog(event.versionInfo)
                }
            }

            is NavEvent.NewFunction -> {
                if (!appState.hasBackStackRoute(
                        AccountRoute::class.java.name
                    )
                ) {
                    appState.navController.navigateToNewFunctionDialog(event.info)
                }
            }

            is NavEvent.Account -> {
                // Account and the version-update dialog exclude each other: the dialog checks for
                // AccountRoute, and this branch checks for the dialog's route.
                if (!appState.hasBackStackRoute(
                        VersionUpdateDialogRoute::class.java.name
                    )
                ) {
                    appState.navController.navigateToAccount()
                }
            }

            is NavEvent.Preview -> {
                // A missing id becomes 0 and missing results empty strings. Only the first result
                // image is used.
                appState.nav(
                    VideoPreviewRoute(
                        event.video.createId ?: 0L,
                        event.video.videoName,
                        event.video.requestUrl.orEmpty(),
                        event.video.resultVideo.orEmpty(),
                        event.video.resultImage?.firstOrNull().orEmpty(),
                        "Notification",
                    )
                )
            }

            // This only raises the flag; the composable that holds accept reacts to the change.
            NavEvent.AcceptPermission -> setFlag(accept, true)
            is NavEvent.Launch -> appState.navController.navigate(ProductRoute(source = event.source))
            // Action codes "0".."6" select the navigation target
            is NavEvent.ActionCode -> when (event.code) {
                "0" -> appState.navController.navigateToVip()
                "1" -> appState.navController.navigateToTryAgain()
                "2" -> appState.navController.navigateToUpdate()
                "3" -> appState.navController.navigateToHome()
                "4" -> appState.navController.navigateToAiHistory()
                "5" -> appState.navController.navigateToFreeTrial()
                "6" -> {
                    // Code "6" navigates only when a template with a non-null, non-empty id is
                    // present; otherwise the event is dropped. The route gets a one-item list that
                    // holds just this template. Codes other than "0" to "6" do nothing.
                    event.template?.takeIf {
                        !it.id.isNullOrEmpty()
                    }?.let {
                        val list = listOf(it)
                        appState.navController.navigate(
                            route = TemplateToVideoRoute(videoTemplate = it, currentList = list)
                        )
                    }

                }
            }
        }
    }
}
