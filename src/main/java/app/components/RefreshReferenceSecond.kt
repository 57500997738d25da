package app.components

import androidx.paging.compose.LazyPagingItems as b_2

/**
 * Same behaviour as RefreshReferenceFirst: invoking it calls item.refresh().
 */
class RefreshReferenceSecond(
    private val item: b_2<*>
) : () -> Unit {

    override fun invoke() = item.refresh()

}
