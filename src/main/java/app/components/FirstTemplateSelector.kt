package app.components

import com.fennovia.data.model.VideoTemplateBean
import kotlinx.coroutines.CoroutineScope
import androidx.paging.compose.LazyPagingItems

class FirstTemplateSelector(
    private val item: LazyPagingItems<VideoTemplateBean>,
    private val template: VideoTemplateBean?,
    private val select: (VideoTemplateBean) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(cor: CoroutineScope) {
        // Selects only while no template is set and the item count is positive; a null lookup skips
        // select.
        if (item.itemCount > 0 && template == null) {
            item.itemSnapshotList.items.firstOrNull()
                ?.run(select)
        }
    }

}
