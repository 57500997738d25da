package app.components

import kotlinx.coroutines.CoroutineScope as o0_2
import com.fennovia.data.model.VideoTemplateBean
import androidx.paging.compose.LazyPagingItems as b_2
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState as q0_2

class ScrollToTemplateCoroutine(
    private val template: VideoTemplateBean?,
    private val item: b_2<VideoTemplateBean>,
    private val state: q0_2
) : suspend (o0_2) -> Unit {

    override suspend fun invoke(cor: o0_2) {
        // A null template does nothing.
        template?.run {
            val index = item.itemSnapshotList.indexOfFirst { it?.id == id }

            // Matches by id; when no entry matches, state.scrollToItem is not called.
            if (index != -1) state.scrollToItem(index)
        }
    }

}
