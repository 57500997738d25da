/*
 * Holds the navigation controller and a coroutine scope for the composable tree, and offers
 * helpers to observe the current route, search the back stack, open a URI outside the app and
 * navigate. rememberAppState keeps one instance for each controller and scope pair across
 * recompositions. The back-stack checks read the controller's current back stack at the moment of
 * the call rather than observing it.
 */
package app.nav2

import android.content.Intent

import androidx.core.net.toUri

import logging.LogUtils

import kotlinx.coroutines.CoroutineScope

import com.fennovia.home.nav.HomeRoute

import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavOptions
import androidx.navigation.navOptions

import kotlinx.coroutines.flow.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

@Stable
class AppState(
    val navController: NavHostController,
    val coroutineScope: CoroutineScope
) {
    /**
     * 当前路由，需要在 composable 中调用
     */
    @Composable
    fun collectCurrentRoute(): State<String> {
        // Each back-stack entry becomes its destination route, and a null route becomes an empty
        // string; before the first emission the state holds HomeRoute's class name.
        val backStackEntryFlow = navController.currentBackStackEntryFlow
        return backStackEntryFlow.map { navBackStackEntry ->
            navBackStackEntry.destination.route ?: ""
        }.collectAsState(initial = HomeRoute::class.java.name)
    }

    /**
     * 检查是否在 backstack 中
     */
    fun hasBackStackRoute(route: String,
                            queryParams: List<Pair<String, String>>? = null
    ): Boolean {
        // Routes match by prefix, so route "Detail" also matches an entry whose route is
        // "Detail?id={id}".
        val backStackRoutes = navController.currentBackStack.value
        backStackRoutes.forEach { backStackEntry ->
            val currentRoute = backStackEntry.destination.route

            if (queryParams == null) {
                if (currentRoute != null && currentRoute.startsWith(route)) {
                    return true
                }
            } else {
                // With parameters, a prefix match counts only if at least one pair equals the
                // entry's string argument; for example, pairs [("id","5"),("tab","x")] match an
                // entry with id 5 even when its tab differs.
                if (currentRoute != null && currentRoute.startsWith(route)) {
                    var isQueryParamExist = false
                    queryParams.forEach {
                        val findParams = backStackEntry.arguments?.getString(it.first)
                        LogUtils.tag("LitVideoLog").d("${it.first} $findParams ${it.second}")

                        if (findParams == it.second) {
                            LogUtils.tag("LitVideoLog").d("arg check true")
                            isQueryParamExist = true
                        }
                    }

                    if (isQueryParamExist) return true
                }
            }
        }

        return false
    }

    fun actionView(uriString: String){
        var intent = Intent(Intent.ACTION_VIEW, uriString.toUri())
        // This flag lets the controller's context start an activity even when that context is not
        // an activity; runCatching discards any failure, such as no app handling the URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        kotlin.runCatching { navController.context.startActivity(intent) }
    }

    /**
     * BackStack 中是否含有路径
     */
    fun hasAnyBackStackRoute(vararg route: String): Boolean {
        val backQueueRoute = navController.currentBackStack.value

        // Unlike hasBackStackRoute, this needs the entry's route to equal one of the given strings
        // exactly.
        return backQueueRoute.filter { entry ->
            if (entry.destination.route == null) false else route.contains(entry.destination.route)
        }.isNotEmpty()
    }

    /**
     * By default launchSingleTop stops navigating to the destination already on top from pushing a
     * second copy.
     */
    fun nav(route: Any, navOptions: NavOptions = navOptions {
        launchSingleTop = true
    }) {
        navController.navigate(route, navOptions)
    }
}

@Composable
fun rememberAppState(
    navController: NavHostController = rememberNavController(),
    coroutineScope: CoroutineScope = rememberCoroutineScope()
): AppState = remember(navController, coroutineScope) { AppState(navController, coroutineScope) }
