/*
 * Suspend callable that scrolls a staggered grid to the first loaded paging entry whose id equals
 * the given template's id.
 */
package app.components

import kotlinx.coroutines.CoroutineScope
import com.fennovia.data.model.VideoTemplateBean
import androidx.paging.compose.LazyPagingItems
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

class ScrollToTemplateCoroutine(
    private val template: VideoTemplateBean?,
    private val item: LazyPagingItems<VideoTemplateBean>,
    private val state: LazyStaggeredGridState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(cor: CoroutineScope) {
        // A null template does nothing, and snapshot entries that are null placeholders never
        // match.
        template?.run {
            val index = item.itemSnapshotList.indexOfFirst { it?.id == id }

            // Matches by id; when no entry matches, state.scrollToItem is not called.
            if (index != -1) state.scrollToItem(index)
        }
    }

}
