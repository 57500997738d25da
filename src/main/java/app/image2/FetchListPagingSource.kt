package app.image2

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.mfccgroup.android.httpclient.adapter.API

/**
 * One page of a list as the server answers it.
 */
typealias Pager1D = API<out List<Any>>

/**
 * Typed paging over a page-numbered list: pages start at 1, and an empty or missing list ends it.
 * A null answer or a failed one becomes a load error.
 */
class FetchListPagingSource<T : Any>(
    private val fetchList: suspend (page: Int) -> Pager1D?,
) : PagingSource<Int, T>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val page = params.key ?: 1
        val result = fetchList(page)
        if (result == null || !result.isSuccess) {
            return LoadResult.Error(result?.originThrowable ?: RuntimeException(result?.msg ?: ""))
        }
        @Suppress("UNCHECKED_CAST")
        val list = result.data as List<T>?
        return LoadResult.Page(
            data = list ?: listOf(),
            prevKey = if (page == 1) null else page - 1,
            nextKey = if (!list.isNullOrEmpty()) page + 1 else null
        )
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? =
        state.anchorPosition?.let { anchor ->
            val closest = state.closestPageToPosition(anchor)
            closest?.prevKey?.plus(1) ?: closest?.nextKey?.minus(1)
        }
}
