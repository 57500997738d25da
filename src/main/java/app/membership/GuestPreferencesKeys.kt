/*
 * Owns the single Preferences DataStore file "memberShipGuestPreferences" and the typed keys that
 * GuestInfoRepository uses for guest and permission fields. The keys are private and reachable
 * only through getters. The key strings and their String or Int types form the stored format, so
 * renaming or retyping a key leaves values written earlier unmatched by the new key.
 */
package app.membership

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

internal object GuestPreferencesKeys {

    /**
     * The delegate sits on an object, so one store instance exists per process for this file name.
     * DataStore rejects a second active instance on the same file.
     */
    private val Context.guestPreferences: DataStore<Preferences> by preferencesDataStore("memberShipGuestPreferences")

    /**
     * Its presence alone tells GuestInfoRepository's reader that a guest is stored.
     */
    private val guestCodeKey: Preferences.Key<String> = stringPreferencesKey("guestCode")

    private val softwareCodeKey: Preferences.Key<String> = stringPreferencesKey("softwareCode")

    /**
     * Only vipType, vipTypeOfProduct and status are Int keys; all the others hold Strings.
     */
    private val vipTypeKey: Preferences.Key<Int> = intPreferencesKey("vipType")

    private val vipTypeOfProductKey: Preferences.Key<Int> = intPreferencesKey("vipTypeOfProduct")

    private val buyUrlKey: Preferences.Key<String> = stringPreferencesKey("buy_url")

    private val payChannelKey: Preferences.Key<String> = stringPreferencesKey("payChannel")

    private val statusKey: Preferences.Key<Int> = intPreferencesKey("status")

    private val failureTimeKey: Preferences.Key<String> = stringPreferencesKey("failureTime")

    private val failureTimeTextKey: Preferences.Key<String> = stringPreferencesKey("failureTimeText")

    private val skuIdKey: Preferences.Key<String> = stringPreferencesKey("skuID")

    /**
     * Its presence decides whether the reader rebuilds a permission, which then requires all six
     * sibling permission keys.
     */
    private val permissionIdKey: Preferences.Key<String> = stringPreferencesKey("permissionID")

    private val idKey: Preferences.Key<String> = stringPreferencesKey("id")

    private val emailKey: Preferences.Key<String> = stringPreferencesKey("email")

    /**
     * Forwards to getGuestPreferencesStore, so both methods return the same instance.
     */
    fun getGuestPreferences2(context: Context): DataStore<Preferences> {
        return getGuestPreferencesStore(context)
    }

    fun getBuyUrlKey(): Preferences.Key<String> {
        return buyUrlKey
    }

    fun getEmailKey(): Preferences.Key<String> {
        return emailKey
    }

    fun getFailureTimeKey(): Preferences.Key<String> {
        return failureTimeKey
    }

    fun getFailureTimeTextKey(): Preferences.Key<String> {
        return failureTimeTextKey
    }

    fun getGuestCodeKey(): Preferences.Key<String> {
        return guestCodeKey
    }

    fun getIdKey(): Preferences.Key<String> {
        return idKey
    }

    fun getPayChannelKey(): Preferences.Key<String> {
        return payChannelKey
    }

    fun getPermissionIdKey(): Preferences.Key<String> {
        return permissionIdKey
    }

    fun getSkuIdKey(): Preferences.Key<String> {
        return skuIdKey
    }

    fun getSoftwareCodeKey(): Preferences.Key<String> {
        return softwareCodeKey
    }

    fun getStatusKey(): Preferences.Key<Int> {
        return statusKey
    }

    fun getVipTypeKey(): Preferences.Key<Int> {
        return vipTypeKey
    }

    fun getVipTypeOfProductKey(): Preferences.Key<Int> {
        return vipTypeOfProductKey
    }

    /**
     * Resolves the extension delegate against the given context.
     */
    fun getGuestPreferencesStore(context: Context): DataStore<Preferences> {
        return context.guestPreferences
    }
}
