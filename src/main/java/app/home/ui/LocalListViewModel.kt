/*
 * Loads the FAQ list from the local repository once, when the view model is created, into a
 * Compose-observable list. The list starts empty, and composables reading it recompose when the
 * entries arrive.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.product.ConfigRefresher
import com.fennovia.data.model.FaqBean
import com.fennovia.data.repository.LocalRepository
import kotlinx.coroutines.launch

@HiltViewModel
class LocalListViewModel @Inject constructor(
    application: Application,
    localRepository: LocalRepository,
    us: ConfigRefresher,
) : ViewModel() {

    private val repository = localRepository
    private val userSettings = us

    /**
     * Appends without clearing, so each view model instance fills the list only once, from init.
     */
    val items = mutableStateListOf<FaqBean>()

    init {
        viewModelScope.launch {
            items.addAll(repository.getFAQList())
        }
    }
}
