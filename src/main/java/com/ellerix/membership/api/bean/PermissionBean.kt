package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * One entry of the member's permission list; status 1 active, 2 pending.
 */
@Keep
data class PermissionBean(
    @JSONField(name = "permission_id") val permissionId: String,
    @JSONField(name = "permission_name") val permissionName: String?,
    @JSONField(name = "status") val status: Int,
    @JSONField(name = "failure_time") val failureTime: String,
)
