/*
 * Runs an endless carousel on a pager as a suspend function. It first settles the pager on its
 * settled page, then moves forward one page at a time, so it keeps running until its coroutine is
 * cancelled.
 */
package app.home.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.delay

    private class AutoScrollLoop(
        private val state: PagerState,
        private val items: List<Any>,
    ) : suspend () -> Unit {
        override suspend operator fun invoke() {
            state.animateScrollToPage(state.settledPage)
            
            // Advance one page every two seconds, jumping back to the first page after the last one.
            while (true) {
                delay(2000L)
                if (state.currentPage == items.lastIndex) {
                    // The wrap back to page 0 has no animation. With 4 items, lastIndex is 3, so
                    // on page 3 the pager snaps to page 0 instead of sliding back across every
                    // page.
                    state.scrollToPage(0)
                } else {
                    state.animateScrollToPage(
                        state.currentPage + 1,
                        animationSpec = tween(500)
                    )
                }
            }
        }
    }
