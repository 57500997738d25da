/*
 * Animates the given pager back to index 0, suspending until the scroll finishes.
 */
package app.mivora

import androidx.compose.foundation.pager.PagerState

private suspend fun resetPlayer(pagerState: PagerState) {
        pagerState.animateScrollToPage(0)
    }
