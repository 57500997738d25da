/*
 * Supplies the order list as paged data, 20 orders per page, by handing getOrder to fetchListFlow
 * in the view model's scope. getOrder unwraps each page envelope into an API response. Only for
 * page 1 does it also update the screen state: success hides the error page and marks the list
 * loaded. A failure shows the error page only while no first page has ever loaded.
 */
package account.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import app.account.data.AccountRepository
import app.image2.Pager1D
import app.image2.fetchListFlow
import com.mfccgroup.android.httpclient.adapter.API
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class OrderPagingViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {

    val mutableState = MutableStateFlow(OrderUIState())
    val state: StateFlow<OrderUIState> = mutableState.asStateFlow()

    /**
     * Set on the first successful page 1 load and never cleared, so a later failed refresh keeps
     * the shown list rather than the error page.
     */
    private var firstPageLoaded = false

    val pagingFlow: Flow<PagingData<Any>> = viewModelScope.fetchListFlow(
        pageSize = 20,
        fetchList = ::getOrder
    )

    private suspend fun getOrder(curPage: Int): Pager1D {
        // The orders come inside a page envelope; the pager reads the list itself.
        val response = accountRepository.listPage(page = curPage, pageSize = 20)
            .let { API(it.code, it.data?.data.orEmpty(), it.msg) }

        // Later pages never touch the state; a failure on page 3 is left to the pager alone.
        if (curPage != 1) return response

        if (response.isSuccess()) {
            firstPageLoaded = true
            mutableState.update { it.copy(isShowErrorPage = false, isLoadedSuccess = true) }
        } else {
            if (!firstPageLoaded) {
                mutableState.update { it.copy(isShowErrorPage = true) }
            }
        }

        return response
    }
}
