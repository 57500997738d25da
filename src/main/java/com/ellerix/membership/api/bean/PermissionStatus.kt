/*
 * Two server flags, subscribe_status and permission_status, read as booleans.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class PermissionStatus(
    @JSONField(name = "subscribe_status") val subscribeStatus: Boolean,
    @JSONField(name = "permission_status") val permissionStatus: Boolean,
)
