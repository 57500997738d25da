package app.components

import com.fennovia.data.model.VideoTemplateBean
import kotlinx.coroutines.CoroutineScope as o0_2
import androidx.paging.compose.LazyPagingItems as b_2

class FirstTemplateSelector(
    private val item: b_2<VideoTemplateBean>,
    private val template: VideoTemplateBean?,
    private val select: (VideoTemplateBean) -> Unit
) : suspend (o0_2) -> Unit {

    override suspend fun invoke(cor: o0_2) {
        // Selects only while no template is set and the item count is positive; a null lookup skips
        // select.
        if (item.itemCount > 0 && template == null) {
            item.itemSnapshotList.items.firstOrNull()
                ?.run(select)
        }
    }

}
