/*
 * Tracks product loading: Init, then Loading, ending in Success with products or Fail.
 */
package app.billing.products

import com.fennovia.data.model.ProductBean

sealed interface UpgradeState{
    data object Init : UpgradeState
    data object Loading : UpgradeState
    class Success(val productBeans: List<ProductBean>) : UpgradeState
    data object Fail : UpgradeState

}
