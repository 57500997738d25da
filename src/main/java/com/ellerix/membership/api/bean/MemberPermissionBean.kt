package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * The permission a member or guest holds; status 1 permanent, 2 subscription, 3 expiring,
 * 5 trial, 6 expired.
 */
@Keep
data class MemberPermissionBean(
    @JSONField(name = "permission_id") val permissionId: String,
    @JSONField(name = "sku_id") val skuId: String,
    @JSONField(name = "buy_url") val buyUrl: String,
    @JSONField(name = "pay_channel") val payChannel: String,
    @JSONField(name = "status") val status: Int,
    @JSONField(name = "failure_time") val failureTime: String,
    @JSONField(name = "failure_time_text") val failureTimeText: String,
)
