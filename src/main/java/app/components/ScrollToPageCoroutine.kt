package app.components

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.pager.PagerState

/**
 * Suspend callable that passes index unchanged to state.scrollToPage.
 */
class ScrollToPageCoroutine(
    private val state: PagerState,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(cor: CoroutineScope) {
        state.scrollToPage(index)
    }

}
