/*
 * Pages video history for the Paging library, numbering pages from 1 and treating a short page as
 * the last one.
 */
package app.avatar2

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.network.data.MediaRepository
import com.fennovia.data.model.VideoHistoryBean

class TemplatePagingSource(
    private val netRepository: MediaRepository,
    private val pageSize: Int,
) : PagingSource<Int, VideoHistoryBean>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, VideoHistoryBean> {
        val page = params.key ?: 1   // 首页为 1

        val resp = netRepository.fetchVideoHistory(1, 3, page, pageSize)
        return if (resp.isSuccess) {
            val prevKey = if (page == 1) null else page - 1
            val items = resp.data

            // Null data or fewer than pageSize items ends paging: with pageSize 20, 20 items from
            // page 2 give nextKey 3, but 19 items give null.
            val nextKey = if (items != null && items.size >= pageSize) page + 1 else null
            LoadResult.Page(items ?: emptyList(), prevKey, nextKey)
        } else {
            // A failure uses the repository's own throwable when it has one, else wraps its
            // message in a RuntimeException.
            val ex = resp.originThrowable ?: RuntimeException(resp.msg ?: "")
            LoadResult.Error(ex)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, VideoHistoryBean>): Int? {
        val anchor = state.anchorPosition ?: return null
        val page = state.closestPageToPosition(anchor) ?: return null

        // Recovers the anchored page's own key from a neighbour: prevKey 2 gives 3, or with no
        // prevKey, nextKey 4 gives 3. It is null if the page has neither key.
        return page.prevKey?.let { it + 1 }
            ?: page.nextKey?.let { it - 1 }
    }
}
