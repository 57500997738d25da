/*
 * Exposes the current VIP info as an eagerly started state flow. It also exposes a paged list of
 * point log entries, fetched page by page from the media repository and cached in the view model
 * scope so that new collectors reuse the loaded pages.
 */
package account.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.billing.product.UserVipInfo
import app.billing.product.UserVipRepository
import app.image2.createFetchList
import app.network.data.MediaRepository
import com.fennovia.data.model.PointLogBean
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class PagedVipViewModel @Inject constructor(

    private val userVipStateUseCase:UserVipRepository,

    private val netRepository: MediaRepository

) : ViewModel() {

    /**
     * Starts collecting at once and holds a default UserVipInfo until the repository emits.
     */
    val vipState = userVipStateUseCase
        .vipInfoFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = UserVipInfo()
        )

    // Pages of 20 items, each page fetched from the network repository
    val pagedItems = Pager(PagingConfig(pageSize = 20)) {
        createFetchList<PointLogBean> { page -> netRepository.fetchPage(page, 20) }
    }.flow.cachedIn(viewModelScope)

}
