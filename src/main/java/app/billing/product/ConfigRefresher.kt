/*
 * Refreshes config only by setting the refresh flag in ConfigDataStore to true.
 */
package app.billing.product

import membership.ConfigDataStore
import javax.inject.Inject

class ConfigRefresher @Inject constructor(
    private val configDataStore: ConfigDataStore
) {

    internal suspend fun refreshConfig(){
        configDataStore.setRefreshFlag(true)
    }


}
