package app.billing.product

import membership.ConfigDataStore

class ConfigRefresher(
    private val configDataStore: ConfigDataStore
) {

    internal suspend fun refreshConfig(){
        // This only sets the refresh flag; no config is fetched here.
        configDataStore.setRefreshFlag(true)
    }


}
