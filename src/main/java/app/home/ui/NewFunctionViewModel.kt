/*
 * Backs the new-function pop-up dialog. It rebuilds the navigation route from SavedStateHandle to
 * get the list of PopBean items to show, and tells the start-up HomeViewModel to dispatch the
 * pending deep link when it is cleared.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.toRoute
import app.billing.product.HomeViewModel
import app.network.data.MediaRepository
import com.fennovia.data.model.PopBean
import com.fennovia.home.nav.NewFunctionDialogRoute
import com.fennovia.home.nav.popListType
import kotlin.reflect.typeOf

@HiltViewModel
class NewFunctionViewModel @Inject constructor(
    private val netRepository: MediaRepository,
    private val application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val appInitTask: HomeViewModel
) : ViewModel() {

    /**
     * The route's list argument needs the custom popListType mapping to decode. checkNotNull makes
     * construction fail with IllegalStateException when the bean is missing.
     */
    val popList : List<PopBean> = checkNotNull(savedStateHandle.toRoute<NewFunctionDialogRoute>(mapOf(typeOf<List<PopBean>>() to popListType)).bean)

    /**
     * Called once, when this view model's owner is permanently destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        // The start-up session goes on to the deep link once the pop-up is closed.
        appInitTask.dispatchDeeplink()
    }
}
