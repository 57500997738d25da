package app.components

import kotlinx.coroutines.CoroutineScope as o0_2
import androidx.compose.foundation.pager.PagerState as i1_2

/**
 * Suspend callable that passes index unchanged to state.scrollToPage.
 */
class ScrollToPageCoroutine(
    private val state: i1_2,
    private val index: Int
) : suspend (o0_2) -> Unit {

    override suspend fun invoke(cor: o0_2) {
        state.scrollToPage(index)
    }

}
