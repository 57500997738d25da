package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * The signed-in member's profile as /app/v2/info answers it.
 */
@Keep
data class MemberBean(
    @JSONField(name = "id") val id: String = "",
    @JSONField(name = "member_code") val memberCode: String? = null,
    @JSONField(name = "email") val email: String = "",
    @JSONField(name = "first_name") val firstName: String? = null,
    @JSONField(name = "last_name") val lastName: String? = null,
    @JSONField(name = "head_photo") val headPhoto: String? = null,
    @JSONField(name = "gender") val gender: String? = null,
    @JSONField(name = "gender_code") val genderCode: String? = null,
    @JSONField(name = "birthday") val birthday: String? = null,
    @JSONField(name = "country") val country: String? = null,
    @JSONField(name = "country_code") val countryCode: String? = null,
    @JSONField(name = "address") val address: String? = null,
    @JSONField(name = "notice_email") val noticeEmail: String? = null,
    @JSONField(name = "modified_notice_email") val modifiedNoticeEmail: Int = 0,
    @JSONField(name = "email_verification") val emailVerification: String? = null,
    @JSONField(name = "facebook_account") val facebookAccount: String? = null,
    @JSONField(name = "google_account") val googleAccount: String? = null,
    @JSONField(name = "vip_type") val vipType: Int = 0,
    @JSONField(name = "vip_type_of_product") val vipTypeOfProduct: Int = 0,
    @JSONField(name = "permission") val permission: MemberPermissionBean? = null,
) {
    /**
     * VIP only when a permission with a non-empty id is present.
     */
    fun isVip(): Boolean = !permission?.permissionId.isNullOrEmpty()
}
