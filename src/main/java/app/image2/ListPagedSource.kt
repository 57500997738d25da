/*
 * Adapts a fetch function that takes a page number to Paging 3. Pages start at 1, and each load
 * calls fetchList with the page number, then turns the API result into a Page or an Error. Loading
 * stops once a page comes back empty or without data.
 */
package app.image2

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.mfccgroup.android.httpclient.adapter.API

class ListPagedSource(
    private val fetchList: suspend (page: Int) -> API<out List<Any>>?,
) : PagingSource<Int, Any>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        val page = params.key ?: (1)
        // A null answer counts as a failed one.
        val data1 = fetchList(page) ?: API<List<Any>>(-1, null, "no response")
        // On failure, the wrapped throwable is passed on if there is one; otherwise a
        // RuntimeException carrying msg is, so Paging shows an error state rather than an empty
        // page.
        return if (data1.isSuccess) {
            // For example, page 3 with items gives prevKey 2 and nextKey 4, while page 1 has no
            // prevKey.
            val prevKey = if (page == 1) null else page - 1
            val list = data1.data
            val nextKey =
                if (list != null && list.isNotEmpty()) page + 1 else null
            LoadResult.Page(
                data = list ?: listOf(),
                prevKey = prevKey,
                nextKey = nextKey
            )
        } else LoadResult.Error(data1.originThrowable ?: RuntimeException(data1.msg ?: ""))
    }

    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val closestPage = state.closestPageToPosition(anchorPosition)
            // Recovers the anchor page's own number from a neighbouring key: prevKey plus 1, or
            // nextKey minus 1 on the first page, where prevKey is null.
            closestPage?.prevKey?.plus(1) ?: closestPage?.nextKey?.minus(1)
        }
    }
}
