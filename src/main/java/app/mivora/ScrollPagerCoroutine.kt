/*
 * Suspending call that animates the template list to a stored item index.
 */
package app.mivora

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollPagerCoroutine(
    private val pagerState: LazyListState,
    private val index: Int
) {
    suspend operator fun invoke() = invokeScoped()
    suspend fun invokeScoped() {
        pagerState.animateScrollToItem(index)
    }
}
