package app.components

import androidx.paging.compose.LazyPagingItems

/**
 * Same behaviour as RefreshReferenceFirst: invoking it calls item.refresh().
 */
class RefreshReferenceSecond(
    private val item: LazyPagingItems<*>
) : () -> Unit {

    override fun invoke() = item.refresh()

}
