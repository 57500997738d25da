package app.components

import androidx.paging.compose.LazyPagingItems

/**
 * Reusable () -> Unit instance whose invocation calls item.refresh().
 */
class RefreshReferenceFirst(
    private val item: LazyPagingItems<*>
) : () -> Unit {

    override fun invoke() = item.refresh()

}
