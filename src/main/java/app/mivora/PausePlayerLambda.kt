/*
 * Animates the given pager to index 1, suspending until the scroll finishes.
 */
package app.mivora

import androidx.compose.foundation.pager.PagerState

private suspend fun pausePlayer(pagerState: PagerState) {
        pagerState.animateScrollToPage(1)
    }
