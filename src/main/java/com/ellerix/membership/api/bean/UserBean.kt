package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * The session the login endpoints answer with. isBind (third-party login): 1 and 3 need a
 * sign-up, 2 and 4 are a bound account.
 */
@Keep
data class UserBean(
    @JSONField(name = "member_id") val memberID: String? = null,
    @JSONField(name = "email") val email: String? = null,
    @JSONField(name = "token") val token: String = "",
    @JSONField(name = "tourists_code") val tourists_code: String? = null,
    @JSONField(name = "sources_brand_id") val sourcesBrandID: String? = null,
    @JSONField(name = "is_bind") val isBind: Int = 0,
)
