/*
 * Wraps a suspend loader, which gets a page number and may return a Pager1D or null, into paging
 * sources and into a Paging flow.
 */
package app.image2

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineScope

fun <T : Any> createFetchList(fetchList: suspend (page: Int) -> Pager1D?) = FetchListPagingSource<T>(fetchList)

fun createFetchListSource(fetchList: suspend (page: Int) -> Pager1D?) = ListPagedSource(fetchList)
/**
 * The flow is cached in this scope, so its collectors share pages already loaded until the scope
 * is cancelled.
 */
fun CoroutineScope.fetchListFlow(pageSize: Int, fetchList: suspend (page: Int) -> Pager1D?) = Pager(
    PagingConfig(pageSize)
) {
    createFetchListSource(fetchList)
}.flow.cachedIn(this)
