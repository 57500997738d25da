/*
 * Follows the same Paging 3 contract as ListPagedSource, but fetchList must return a non-null API
 * wrapping a Page, whose inner data list holds the items. Pages are numbered from 1, and paging
 * ends at the first empty or missing list.
 */
package app.image2

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.ellerix.membership.api.bean.Page
import com.mfccgroup.android.httpclient.adapter.API

/**
 * paging3 Page
 */
class PagedDataSource(
    private val fetchList: suspend (page: Int) -> API<Page<Any>>,
) : PagingSource<Int, Any>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        val page = params.key ?: (1)
        val data1 = fetchList(page)
        // A failed API becomes LoadResult.Error, carrying its original throwable or else a
        // RuntimeException built from msg.
        return if (data1.isSuccess) {
            val prevKey = if (page == 1) null else page - 1
            val list = data1.data?.data
            val nextKey = if (list != null && list.isNotEmpty()) page + 1 else null
            LoadResult.Page(
                data = list ?: listOf(),
                prevKey = prevKey,
                nextKey = nextKey
            )
        } else LoadResult.Error(data1.originThrowable ?: RuntimeException(data1.msg ?: ""))
    }

    /**
     * For an anchor on page 4 whose prevKey is 3, refreshing restarts at page 4.
     */
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val closestPage = state.closestPageToPosition(anchorPosition)
            closestPage?.prevKey?.plus(1) ?:
            closestPage?.nextKey?.minus(1)
        }
    }
}
