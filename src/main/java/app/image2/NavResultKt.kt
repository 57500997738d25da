/*
 * Passes results back through the Navigation back stack. setResult writes into the previous
 * entry's SavedStateHandle. The screen underneath later reads its own entry, which is then
 * current, as a StateFlow. LaunchResultEffect runs the callback once for each new non-null value
 * and then removes the key.
 */
package app.image2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.StateFlow

/**
 * Reading this without a provider throws.
 */
val LocalNavController = staticCompositionLocalOf<NavHostController> {
    error("NavController not provided")
}

@Composable
fun <T> LaunchResultEffect(key: String, invoke: (T) -> Unit) {
    val navController = LocalNavController.current
    val stateWrapper = navController.getResult<T>(key, null)
    val value = stateWrapper?.collectAsState()?.value
    // Keyed on the value, so the effect runs again only when a different value arrives. Removing
    // the key afterwards stops the same result from being handled twice.
    LaunchedEffect(value) {
        value?.apply {
            invoke(this)
            navController.removeResult(key)
        }
    }
}

/**
 * Returns null when there is no current entry. If the key is unset, the flow starts at
 * initialValue.
 */
fun <T> NavHostController.getResult(key: String, initialValue: T?): StateFlow<T?>? {
    return this.currentBackStackEntry?.savedStateHandle?.getStateFlow(key, initialValue)
}

fun NavHostController.removeResult(key: String): Any? {
    return this.currentBackStackEntry?.savedStateHandle?.remove<Any>(key)
}

fun NavHostController.setResult(key: String, value: Any) {
    this.previousBackStackEntry?.savedStateHandle?.set(key, value)
}
