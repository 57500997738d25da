package app.home.components

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.product.ProductRepository
import app.billing.product.SubscriptionPurchase
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.model.ProductBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class BannerPurchaseViewModel @Inject constructor(
    private val cachedDataStore: CachedDataStore,
    private val productLoad: ProductRepository,
    private val googlePurchaseUseCase: SubscriptionPurchase,
) : ViewModel() {
    private val _productState = MutableStateFlow<ProductBean?>(null)
    val productState: StateFlow<ProductBean?> = _productState.asStateFlow()
    /**
     * Eagerly starts collecting when the view model is created, so the value holds 0L only until
     * the store first emits.
     */
    val sharedProduct = cachedDataStore.longFlow.stateIn(viewModelScope, SharingStarted.Eagerly, 0L)
    var isLoading by mutableStateOf(false)

    /**
     * A failed initial load is swallowed and leaves productState null, so purchase() will try
     * loading again.
     */
    init {
        viewModelScope.launch {
            try {
                val p = productLoad.loadPairedProduct()
                _productState.emit(p)
            } catch (_: Exception) {
            }
        }
    }

    fun purchase() {
        viewModelScope.launch {
            isLoading = true
            // Reuses the product from init when present; otherwise loads once more and publishes
            // it so later calls skip the reload. A null result ends without calling purchase.
            // A load that fails (Play billing unavailable) counts as null, so the loading ends.
            val product = (productState.value ?: run {
                val fallback = runCatching { productLoad.loadPairedProduct() }.getOrNull()
                _productState.emit(fallback); fallback
            })
            product?.let { googlePurchaseUseCase.purchase(it, "home_banner", "RetentionActivities_Save_Purchase") }
            isLoading = false
        }
    }
}
