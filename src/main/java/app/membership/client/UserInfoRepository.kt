/*
 * Keeps the signed-in user and that user's member profile in two separate DataStores and reads
 * them back as flows of beans. Each save clears its store before writing, so a record never mixes
 * old and new fields. A null save leaves the store empty, which reads back as null. saveUser also
 * fetches the member through loadMember once the user is stored. clear empties both stores and
 * fetches nothing.
 */
package app.membership.client

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import app.membership.UserPreferencesKeys as Keys
import com.ellerix.membership.api.bean.MemberBean
import com.ellerix.membership.api.bean.MemberPermissionBean
import com.ellerix.membership.api.bean.UserBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The signed-in user (session) and member (profile), each in its own DataStore. A stored token
 * marks a user, a stored id marks a member; saving null removes the record. A stored user brings
 * its member, as [loadMember] answers it.
 */
class UserInfoRepository(context: Context, private val loadMember: suspend () -> MemberBean?) {

    private val users = Keys.getUserPreferences2(context)
    private val members = Keys.getMemberPreferences2(context)

    /**
     * Each change to the user store emits again. A store without a token emits null, whatever
     * other keys it holds.
     */
    fun userFlow(): Flow<UserBean?> = users.data.map { it.toUser() }

    fun memberFlow(): Flow<MemberBean?> = members.data.map { it.toMember() }

    /**
     * Takes only the current value of the flow. ApiClient's session interceptor uses it to pick
     * the token header.
     */
    suspend fun getUserInfo(): UserBean? = userFlow().first()

    suspend fun saveUser(user: UserBean?) {
        // Clearing first means fields the new user lacks do not survive from the previous user.
        users.edit { p ->
            p.clear()
            if (user == null) return@edit
            // The token is written directly because toUser treats its presence as the mark of a
            // user. The other fields go through put, which skips nulls.
            p[Keys.getTokenKey()] = user.token
            p.put(Keys.getMemberIdKey(), user.memberID)
            p.put(Keys.getEmailKey(), user.email)
            p.put(Keys.getSourcesBrandIdKey(), user.sourcesBrandID)
        }
        // Runs only after the user edit has finished. If loadMember returns null, the member store
        // is left as it was. If loadMember throws, the user stays saved and the exception reaches
        // the caller.
        if (user != null) loadMember()?.let { saveMember(it) }
    }

    suspend fun saveMember(member: MemberBean?) {
        members.edit { p ->
            p.clear()
            if (member == null) return@edit
            p[Keys.getIdKey()] = member.id
            // The email key is shared with the user store, but each store keeps its own value.
            p[Keys.getEmailKey()] = member.email
            p.put(Keys.getMemberCodeKey(), member.memberCode)
            p.put(Keys.getFirstNameKey(), member.firstName)
            p.put(Keys.getLastNameKey(), member.lastName)
            p.put(Keys.getHeadPhotoKey(), member.headPhoto)
            p.put(Keys.getGenderKey(), member.gender)
            p.put(Keys.getGenderCodeKey(), member.genderCode)
            p.put(Keys.getBirthdayKey(), member.birthday)
            p.put(Keys.getCountryKey(), member.country)
            p.put(Keys.getCountryCodeKey(), member.countryCode)
            p.put(Keys.getAddressKey(), member.address)
            p.put(Keys.getNoticeEmailKey(), member.noticeEmail)
            p[Keys.getModifiedNoticeEmailKey()] = member.modifiedNoticeEmail
            p.put(Keys.getEmailVerificationKey(), member.emailVerification)
            p.put(Keys.getFacebookAccountKey(), member.facebookAccount)
            p.put(Keys.getGoogleAccountKey(), member.googleAccount)
            p[Keys.getVipTypeKey()] = member.vipType
            p[Keys.getVipTypeOfProductKey()] = member.vipTypeOfProduct
            // The permission's fields are written together or not at all. toMember relies on this
            // by checking only the permission id.
            member.permission?.let {
                p[Keys.getPermissionIdKey()] = it.permissionId
                p[Keys.getSkuIdKey()] = it.skuId
                p[Keys.getBuyUrlKey()] = it.buyUrl
                p[Keys.getPayChannelKey()] = it.payChannel
                p[Keys.getStatusKey()] = it.status
                p[Keys.getFailureTimeKey()] = it.failureTime
                p[Keys.getFailureTimeTextKey()] = it.failureTimeText
            }
        }
    }

    /** Signs out: both records are removed. */
    suspend fun clear() {
        // saveUser(null) returns before calling loadMember, so signing out makes no member fetch.
        saveUser(null)
        saveMember(null)
    }

    /**
     * Leaving null values out means a missing key reads back as null instead of as a stored value.
     */
    private fun MutablePreferences.put(key: Preferences.Key<String>, value: String?) {
        if (value != null) this[key] = value
    }

    private fun Preferences.toUser(): UserBean? {
        val token = this[Keys.getTokenKey()] ?: return null
        return UserBean(
            memberID = this[Keys.getMemberIdKey()],
            email = this[Keys.getEmailKey()],
            token = token,
            sourcesBrandID = this[Keys.getSourcesBrandIdKey()],
        )
    }

    private fun Preferences.toMember(): MemberBean? {
        // A store without an id reads as no member. Missing fields fall back as follows: email
        // becomes "", and vipType, vipTypeOfProduct and modifiedNoticeEmail become 0.
        val id = this[Keys.getIdKey()] ?: return null
        // The permission is stored whole or not at all, so its id decides.
        val permission = this[Keys.getPermissionIdKey()]?.let {
            // For example, a stored permission id with no status reads back with status 0 and with
            // "" for each missing text field.
            MemberPermissionBean(
                permissionId = it,
                skuId = this[Keys.getSkuIdKey()] ?: "",
                buyUrl = this[Keys.getBuyUrlKey()] ?: "",
                payChannel = this[Keys.getPayChannelKey()] ?: "",
                status = this[Keys.getStatusKey()] ?: 0,
                failureTime = this[Keys.getFailureTimeKey()] ?: "",
                failureTimeText = this[Keys.getFailureTimeTextKey()] ?: "",
            )
        }
        return MemberBean(
            id = id,
            memberCode = this[Keys.getMemberCodeKey()],
            email = this[Keys.getEmailKey()] ?: "",
            firstName = this[Keys.getFirstNameKey()],
            lastName = this[Keys.getLastNameKey()],
            headPhoto = this[Keys.getHeadPhotoKey()],
            gender = this[Keys.getGenderKey()],
            genderCode = this[Keys.getGenderCodeKey()],
            birthday = this[Keys.getBirthdayKey()],
            country = this[Keys.getCountryKey()],
            countryCode = this[Keys.getCountryCodeKey()],
            address = this[Keys.getAddressKey()],
            noticeEmail = this[Keys.getNoticeEmailKey()],
            modifiedNoticeEmail = this[Keys.getModifiedNoticeEmailKey()] ?: 0,
            emailVerification = this[Keys.getEmailVerificationKey()],
            facebookAccount = this[Keys.getFacebookAccountKey()],
            googleAccount = this[Keys.getGoogleAccountKey()],
            vipType = this[Keys.getVipTypeKey()] ?: 0,
            vipTypeOfProduct = this[Keys.getVipTypeOfProductKey()] ?: 0,
            permission = permission,
        )
    }
}
