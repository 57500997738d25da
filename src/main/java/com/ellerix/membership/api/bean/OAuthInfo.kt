package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * A third-party profile, sent encrypted to auth-check-login.
 */
@Keep
data class OAuthInfo(
    @field:JSONField(name = "open_id") val userID: String,
    @field:JSONField(name = "username") val username: String,
    @field:JSONField(name = "state") val stateID: String,
    @field:JSONField(name = "token") val token: String?,
    @field:JSONField(name = "email") val email: String?,
    @field:JSONField(name = "head_photo") val headPhoto: String,
    @field:JSONField(name = "first_name") val firstName: String?,
    @field:JSONField(name = "last_name") val lastName: String?,
    @field:JSONField(name = "source") val source: String?,
    @field:JSONField(name = "software_code") var softwareCode: String?,
)
