package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * A third-party profile, sent encrypted to auth-check-login.
 */
@Keep
data class OAuthInfo(
    @JSONField(name = "open_id") val userID: String,
    @JSONField(name = "username") val username: String,
    @JSONField(name = "state") val stateID: String,
    @JSONField(name = "token") val token: String?,
    @JSONField(name = "email") val email: String?,
    @JSONField(name = "head_photo") val headPhoto: String,
    @JSONField(name = "first_name") val firstName: String?,
    @JSONField(name = "last_name") val lastName: String?,
    @JSONField(name = "source") val source: String?,
    @JSONField(name = "software_code") var softwareCode: String?,
)
