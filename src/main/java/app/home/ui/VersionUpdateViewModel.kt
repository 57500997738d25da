/*
 * Supplies the version-update dialog with its WhatsNewBean, which it decodes from the navigation
 * route in SavedStateHandle through the whatsNewType mapping; checkNotNull makes construction
 * throw IllegalStateException when the route has no bean.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import app.billing.product.HomeViewModel

import com.fennovia.data.model.WhatsNewBean
import com.fennovia.home.nav.VersionUpdateDialogRoute
import com.fennovia.home.nav.whatsNewType

import androidx.navigation.toRoute

import kotlin.reflect.typeOf

@HiltViewModel
class VersionUpdateViewModel @Inject constructor(
    stateHandle: SavedStateHandle,
    private val appInitTask: HomeViewModel
) :
    ViewModel() {

    val bean = checkNotNull(
        stateHandle.toRoute<VersionUpdateDialogRoute>(
            mapOf(typeOf<WhatsNewBean>() to whatsNewType)
        ).bean
    )


    /**
     * Tells the injected HomeViewModel to refresh once this ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        appInitTask.dispatchRefresh()
    }

    fun getBean2(): WhatsNewBean {
        return bean!!
    }
}
