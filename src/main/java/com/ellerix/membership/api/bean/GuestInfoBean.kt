/*
 * Holds a guest account's membership data and classifies its permission. A guest counts as VIP
 * only when the permission carries a non-empty permissionId. Each status check first requires VIP
 * and then matches one status code: 1, 2, 3, 5 or 6. Any other status, 4 for example, matches none
 * of them.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class GuestInfoBean(
    val id: String,
    val tourists_code: String,
    val software_code: String,
    val vip_type: Int,
    val vip_type_of_product: Int,
    val permission: MemberPermissionBean?,
    @JSONField(name = "email")
    val email: String?,
) {
    //是否为VIP
    fun isVip(): Boolean {
        // A null permission, a null permissionId or an empty permissionId all give false.
        return !permission?.permissionId.isNullOrEmpty()
    }

    //是否为永久权限的VIP
    fun isPermanentPermission(): Boolean {
        return isVip() && permission?.status == 1
    }

    //是否为订阅时长权限的VIP
    fun isSubscriptionPermission(): Boolean {
        return isVip() && permission?.status == 2
    }

    //是否为即将过期的权限
    fun isAgingPermission(): Boolean {
        return isVip() && permission?.status == 3
    }

    //是否为体验权限
    fun isExperiencePermission(): Boolean {
        return isVip() && permission?.status == 5
    }

    //是否为失效的权限
    fun isExpiredPermission(): Boolean {
        return isVip() && permission?.status == 6
    }
}
