/*
 * Declares two Preferences DataStores, "memberShipUserPreferences" and
 * "memberShipMemberPreferences". It also declares typed keys for member profile, linked-account
 * and permission fields, each exposed through a getter. This object does not decide which store a
 * key is written to; callers do. Several key names ("id", "email", "vipType", "skuID",
 * "permissionID", "status") repeat those in GuestPreferencesKeys. They do not collide, because
 * each DataStore is a separate file, and a value written in one store is invisible in the others.
 */
package app.membership

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

internal object UserPreferencesKeys {

    /**
     * Declared on an object, so there is one instance per process for each file name. DataStore
     * rejects a second active instance on the same file.
     */
    private val Context.userPreferences: DataStore<Preferences> by preferencesDataStore("memberShipUserPreferences")

    /**
     * This is a separate file from userPreferences, so the same key written to both stores holds
     * independent values.
     */
    private val Context.memberPreferences: DataStore<Preferences> by preferencesDataStore("memberShipMemberPreferences")

    /**
     * "member_id" and the "id" key below are distinct entries and never alias each other.
     */
    private val memberIdKey: Preferences.Key<String> = stringPreferencesKey("member_id")

    private val emailKey: Preferences.Key<String> = stringPreferencesKey("email")

    private val tokenKey: Preferences.Key<String> = stringPreferencesKey("token")

    private val sourcesBrandIdKey: Preferences.Key<String> = stringPreferencesKey("sourcesBrandID")

    private val idKey: Preferences.Key<String> = stringPreferencesKey("id")

    private val lastNameKey: Preferences.Key<String> = stringPreferencesKey("lastName")

    private val firstNameKey: Preferences.Key<String> = stringPreferencesKey("firstName")

    /**
     * vipType, vipTypeOfProduct, status and modifiedNoticeEmail are the only Int keys; every other
     * key is a String.
     */
    private val vipTypeKey: Preferences.Key<Int> = intPreferencesKey("vipType")

    private val skuIdKey: Preferences.Key<String> = stringPreferencesKey("skuID")

    private val vipTypeOfProductKey: Preferences.Key<Int> = intPreferencesKey("vipTypeOfProduct")

    private val permissionIdKey: Preferences.Key<String> = stringPreferencesKey("permissionID")

    private val buyUrlKey: Preferences.Key<String> = stringPreferencesKey("buy_url")

    private val payChannelKey: Preferences.Key<String> = stringPreferencesKey("payChannel")

    private val statusKey: Preferences.Key<Int> = intPreferencesKey("status")

    private val failureTimeKey: Preferences.Key<String> = stringPreferencesKey("failureTime")

    private val failureTimeTextKey: Preferences.Key<String> = stringPreferencesKey("failureTimeText")

    private val addressKey: Preferences.Key<String> = stringPreferencesKey("address")

    private val genderKey: Preferences.Key<String> = stringPreferencesKey("gender")

    private val genderCodeKey: Preferences.Key<String> = stringPreferencesKey("genderCode")

    private val birthdayKey: Preferences.Key<String> = stringPreferencesKey("birthday")

    private val countryKey: Preferences.Key<String> = stringPreferencesKey("country")

    private val countryCodeKey: Preferences.Key<String> = stringPreferencesKey("countryCode")

    private val noticeEmailKey: Preferences.Key<String> = stringPreferencesKey("noticeEmail")

    /**
     * Int-typed, unlike the String notice-email key beside it, so values stored through it must be
     * Int.
     */
    private val modifiedNoticeEmailKey: Preferences.Key<Int> = intPreferencesKey("modifiedNoticeEmail")

    private val emailVerificationKey: Preferences.Key<String> = stringPreferencesKey("emailVerification")

    private val facebookAccountKey: Preferences.Key<String> = stringPreferencesKey("facebook_account")

    private val googleAccountKey: Preferences.Key<String> = stringPreferencesKey("google_account")

    private val headPhotoKey: Preferences.Key<String> = stringPreferencesKey("head_photo")

    private val memberCodeKey: Preferences.Key<String> = stringPreferencesKey("member_code")

    /**
     * Like every getter here, it returns the same shared key object on every call.
     */
    fun getTokenKey(): Preferences.Key<String> {
        return tokenKey
    }

    fun getVipTypeKey(): Preferences.Key<Int> {
        return vipTypeKey
    }

    fun getVipTypeOfProductKey(): Preferences.Key<Int> {
        return vipTypeOfProductKey
    }

    /**
     * Forwards to getMemberPreferencesStore, so both return the same instance.
     */
    fun getMemberPreferences2(context: Context): DataStore<Preferences> {
        return getMemberPreferencesStore(context)
    }

    /**
     * Forwards to getUserPreferencesStore, so both return the same instance.
     */
    fun getUserPreferences2(context: Context): DataStore<Preferences> {
        return getUserPreferencesStore(context)
    }

    /**
     * Resolves the member-store delegate against the given context.
     */
    fun getMemberPreferencesStore(context: Context): DataStore<Preferences> {
        return context.memberPreferences
    }

    /**
     * Resolves the user-store delegate against the given context.
     */
    fun getUserPreferencesStore(context: Context): DataStore<Preferences> {
        return context.userPreferences
    }

    fun getMemberCodeKey(): Preferences.Key<String> {
        return memberCodeKey
    }

    fun getFacebookAccountKey(): Preferences.Key<String> {
        return facebookAccountKey
    }

    fun getGoogleAccountKey(): Preferences.Key<String> {
        return googleAccountKey
    }

    fun getHeadPhotoKey(): Preferences.Key<String> {
        return headPhotoKey
    }

    fun getAddressKey(): Preferences.Key<String> {
        return addressKey
    }

    fun getBirthdayKey(): Preferences.Key<String> {
        return birthdayKey
    }

    fun getBuyUrlKey(): Preferences.Key<String> {
        return buyUrlKey
    }

    fun getCountryKey(): Preferences.Key<String> {
        return countryKey
    }

    fun getCountryCodeKey(): Preferences.Key<String> {
        return countryCodeKey
    }

    fun getEmailKey(): Preferences.Key<String> {
        return emailKey
    }

    fun getEmailVerificationKey(): Preferences.Key<String> {
        return emailVerificationKey
    }

    fun getFailureTimeKey(): Preferences.Key<String> {
        return failureTimeKey
    }

    fun getFailureTimeTextKey(): Preferences.Key<String> {
        return failureTimeTextKey
    }

    fun getFirstNameKey(): Preferences.Key<String> {
        return firstNameKey
    }

    fun getGenderKey(): Preferences.Key<String> {
        return genderKey
    }

    fun getGenderCodeKey(): Preferences.Key<String> {
        return genderCodeKey
    }

    /**
     * Returns the "id" key, which is separate from getMemberIdKey's "member_id".
     */
    fun getIdKey(): Preferences.Key<String> {
        return idKey
    }

    fun getLastNameKey(): Preferences.Key<String> {
        return lastNameKey
    }

    fun getMemberIdKey(): Preferences.Key<String> {
        return memberIdKey
    }

    /**
     * Callers must read and write this key as an Int.
     */
    fun getModifiedNoticeEmailKey(): Preferences.Key<Int> {
        return modifiedNoticeEmailKey
    }

    fun getNoticeEmailKey(): Preferences.Key<String> {
        return noticeEmailKey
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

    fun getSourcesBrandIdKey(): Preferences.Key<String> {
        return sourcesBrandIdKey
    }

    /**
     * Int-typed like the guest store's status key, but stored in separate files.
     */
    fun getStatusKey(): Preferences.Key<Int> {
        return statusKey
    }
}
