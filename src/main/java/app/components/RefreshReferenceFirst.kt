package app.components

import androidx.paging.compose.LazyPagingItems as b_2

/**
 * Reusable () -> Unit instance whose invocation calls item.refresh().
 */
class RefreshReferenceFirst(
    private val item: b_2<*>
) : () -> Unit {

    override fun invoke() = item.refresh()

}
