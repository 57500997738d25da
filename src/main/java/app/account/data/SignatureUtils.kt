/*
 * Builds encrypted signatures for guests and users. Each builder fills a map of fields, can add an
 * encrypted uc_data field, writes the map as a JSON object by hand and encrypts the whole text.
 * signGuest and signUser only delegate to these builders.
 */
package app.account.data

import app.support.CryptoUtils
import com.ellerix.membership.api.bean.GuestInfoBean
import com.ellerix.membership.api.bean.UserBean

internal object SignatureUtils {

    fun signGuest(bean: GuestInfoBean, permissionsID: String?, permissionsDetailID: String?) =
            buildGuestSignature(bean, permissionsID, permissionsDetailID)

    fun signUser(bean: UserBean, permissionsID: String?, permissionsDetailID: String?) =
            buildUserSignature(bean, permissionsID, permissionsDetailID)

    fun buildGuestSignature(
            bean: GuestInfoBean, permissionsID: String?, permissionsDetailID: String?
    ): String {
        val params = HashMap<String, String?>()
        params["visitor_id"] = bean.tourists_code
        // uc_data is added only when permissionsID is given, and the detail id is included only if
        // it is also given. For example, permissionsID "7" with no detail id encrypts
        // {"permissions_id":"7"}.
        if (null != permissionsID) {
            params["uc_data"] = {
                val data = if (null == permissionsDetailID) {
                    """{"permissions_id":"$permissionsID"}"""
                } else """{"permissions_id":"$permissionsID","permissions_detail_id":"$permissionsDetailID"}"""
                CryptoUtils.encrypt(data)
            }()
        }
        val data = buildString {
            append("{")
            // Values are inserted as they are, without escaping, and a null value is written as
            // null inside quotes. HashMap order decides the key order, not the order of insertion.
            params.forEach { append(""""${it.key}":"${it.value}",""") }
            // This replaces the last trailing comma with the closing brace. visitor_id is always
            // set, so the map is never empty.
            setCharAt(length - 1, '}')
        }
        return CryptoUtils.encrypt(data)
    }

    fun buildUserSignature(
            bean: UserBean, permissionsID: String?, permissionsDetailID: String?
    ): String {
        val params = HashMap<String, String?>()
        // A non-blank email is preferred. Otherwise member_code is used, and a null id becomes an
        // empty string.
        if (bean.email?.isNotBlank() == true) {
            params["email"] = bean.email ?: ""
        } else {
            params["member_code"] = bean.memberID ?: ""
        }
        params["token"] = bean.token
        if (null != permissionsID) {
            params["uc_data"] = {
                val data = if (null == permissionsDetailID) {
                    """{"permissions_id":"$permissionsID"}"""
                } else """{"permissions_id":"$permissionsID","permissions_detail_id":"$permissionsDetailID"}"""
                CryptoUtils.encrypt(data)
            }()
        }
        val data = buildString {
            append("{")
            params.forEach { append(""""${it.key}":"${it.value}",""") }
            setCharAt(length - 1, '}')
        }
        return CryptoUtils.encrypt(data)
    }


}
