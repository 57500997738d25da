/*
 * Keeps one guest profile in a Preferences DataStore and reads it back as a stream of
 * GuestInfoBean values. saveGuestInfo writes each field in a single edit under the keys from
 * GuestPreferencesKeys, and a null bean wipes the store. guestInfoFlow wraps the store's data flow
 * so that each Preferences snapshot becomes a bean, or null when no guest code is stored.
 * loadGuestInfo takes the first such value. The reader depends on the writer's layout: once the
 * guest code key exists, the other required keys are force-unwrapped, so they must always be
 * written together.
 */
package app.membership

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.ellerix.membership.api.bean.GuestInfoBean
import com.ellerix.membership.api.bean.MemberPermissionBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class GuestInfoRepository(private val appContext: Context) {

    /**
     * Taken once per repository from the preferencesDataStore delegate in GuestPreferencesKeys, so
     * every repository shares that single store.
     */
    private val guestPreferences = GuestPreferencesKeys.getGuestPreferences2(appContext)

    /**
     * Suspends until the store delivers its current snapshot, maps it and then stops collecting.
     * It returns null when no guest code is stored.
     */
    suspend fun loadGuestInfo(): GuestInfoBean? {
        return guestInfoFlow().first()
    }

    /**
     * Cold flow: each collector starts its own collection of the store. It gets a new value on
     * every change to the store, including changes to keys it ignores.
     */
    fun guestInfoFlow(): Flow<GuestInfoBean?> = GuestInfoFlow(guestPreferences.data)

    /**
     * The whole block is one atomic DataStore edit. Passing null clears every key in this store,
     * not only the guest fields.
     */
    suspend fun saveGuestInfo(guestInfoBean: GuestInfoBean?) {
        guestPreferences.edit { preferences ->
            if (guestInfoBean == null) {
                preferences.clear()
                // This leaves only the lambda; the cleared preferences are still committed.
                return@edit
            }
            preferences[GuestPreferencesKeys.getIdKey()] = guestInfoBean.id
            preferences[GuestPreferencesKeys.getGuestCodeKey()] = guestInfoBean.tourists_code
            preferences[GuestPreferencesKeys.getSoftwareCodeKey()] = guestInfoBean.software_code
            preferences[GuestPreferencesKeys.getVipTypeKey()] = guestInfoBean.vip_type
            preferences[
                GuestPreferencesKeys.getVipTypeOfProductKey()
            ] = guestInfoBean.vip_type_of_product
            // The permission fields are stored or removed as a group. The reader rebuilds
            // MemberPermissionBean only when permissionID exists, and then force-unwraps the other
            // six keys.
            guestInfoBean.permission?.let { permission ->
                preferences[GuestPreferencesKeys.getPermissionIdKey()] = permission.permissionId
                preferences[GuestPreferencesKeys.getSkuIdKey()] = permission.skuId
                preferences[GuestPreferencesKeys.getBuyUrlKey()] = permission.buyUrl
                preferences[GuestPreferencesKeys.getPayChannelKey()] = permission.payChannel
                preferences[GuestPreferencesKeys.getStatusKey()] = permission.status
                preferences[GuestPreferencesKeys.getFailureTimeKey()] = permission.failureTime
                preferences[GuestPreferencesKeys.getFailureTimeTextKey()] = permission.failureTimeText
            } ?: run {
                preferences.remove(GuestPreferencesKeys.getPermissionIdKey())
                preferences.remove(GuestPreferencesKeys.getSkuIdKey())
                preferences.remove(GuestPreferencesKeys.getBuyUrlKey())
                preferences.remove(GuestPreferencesKeys.getPayChannelKey())
                preferences.remove(GuestPreferencesKeys.getStatusKey())
                preferences.remove(GuestPreferencesKeys.getFailureTimeKey())
                preferences.remove(GuestPreferencesKeys.getFailureTimeTextKey())
            }
            // A null or empty email removes the key. For example, an email of "" reads back as
            // null, not "".
            if (guestInfoBean.email.isNullOrEmpty()) {
                preferences.remove(GuestPreferencesKeys.getEmailKey())
            } else {
                preferences[GuestPreferencesKeys.getEmailKey()] = guestInfoBean.email
            }
        }
    }

    /**
     * Hand-written Flow that maps each upstream snapshot. Every collect call subscribes to the
     * source again.
     */
    private class GuestInfoFlow(
        private val source: Flow<Preferences>,
    ) : Flow<GuestInfoBean?> {

        override suspend fun collect(collector: FlowCollector<GuestInfoBean?>) {
            source.collect(
                GuestInfoCollector(collector)
            )
        }

        /**
         * Adapter that turns each received Preferences into exactly one downstream emission.
         */
        private class GuestInfoCollector(
            private val downstream: FlowCollector<GuestInfoBean?>,
        ) : FlowCollector<Preferences> {

            override suspend fun emit(value: Preferences) {
                // The guest code's presence is the only test for a stored guest. If it exists but
                // id or vipType is missing, the !! throws NullPointerException and the collection
                // fails.
                val guestCode = value.contains(GuestPreferencesKeys.getGuestCodeKey())
                val guestInfoBean = if (guestCode) {
                    // permissionID decides whether a permission exists. If a guest was saved with
                    // a null permission, this key was removed and permission reads back as null.
                    val permissionId = value[GuestPreferencesKeys.getPermissionIdKey()]
                    val permissionBean = permissionId?.let {
                        MemberPermissionBean(
                            permissionId = it,
                            skuId = value[GuestPreferencesKeys.getSkuIdKey()]!!,
                            buyUrl = value[GuestPreferencesKeys.getBuyUrlKey()]!!,
                            payChannel = value[GuestPreferencesKeys.getPayChannelKey()]!!,
                            status = value[GuestPreferencesKeys.getStatusKey()]!!,
                            failureTime = value[GuestPreferencesKeys.getFailureTimeKey()]!!,
                            failureTimeText = value[GuestPreferencesKeys.getFailureTimeTextKey()]!!
                        )
                    }
                    GuestInfoBean(
                        id = value[GuestPreferencesKeys.getIdKey()]!!,
                        tourists_code = value[GuestPreferencesKeys.getGuestCodeKey()]!!,
                        software_code = value[GuestPreferencesKeys.getSoftwareCodeKey()]!!,
                        vip_type = value[GuestPreferencesKeys.getVipTypeKey()]!!,
                        vip_type_of_product = value[GuestPreferencesKeys.getVipTypeOfProductKey()]!!,
                        permission = permissionBean,
                        email = value[GuestPreferencesKeys.getEmailKey()]
                    )
                } else {
                    null
                }
                // Emitted for every snapshot, even one equal to the previous one, because no
                // de-duplication is applied.
                downstream.emit(guestInfoBean)
            }
        }
    }
}
