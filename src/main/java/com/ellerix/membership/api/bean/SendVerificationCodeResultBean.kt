/*
 * Answer to a send-code request, carrying a nullable notice_email value.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class SendVerificationCodeResultBean(
    @JSONField(name = "notice_email") val noticeEmail: String?,
)
