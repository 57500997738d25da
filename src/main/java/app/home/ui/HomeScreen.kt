package app.home.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the block without running it, so the caller chooses the scope, for example by passing it
 * to launch.
 */
@OptIn(ExperimentalFoundationApi::class)
internal fun pageScrollJob(
    pagerState: PagerState,
    page: Int
): suspend CoroutineScope.() -> Unit = {
    pagerState.animateScrollToPage(page)
}

// Runs the action when the flag is set, otherwise shows the confirmation.
internal fun confirmThenRunJob(
    viewModel: HomeViewModel2,
    action: () -> Unit,
    confirmShownState: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    if (viewModel.awaitConfigFlag()) {
        action.invoke()
    } else {
        confirmShownState.value = true
    }
}
