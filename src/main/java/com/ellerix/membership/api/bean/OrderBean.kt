/*
 * One order record bound from JSON; only orderNo and status are required.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * Keep stops code shrinking from removing or renaming the class, so JSON binding still finds its
 * members.
 */
@Keep
data class OrderBean(
    @JSONField(name = "order_no") val orderNo: String,
    @JSONField(name = "sku_name") val skuName: String?,
    @JSONField(name = "price") val price: String?,
    @JSONField(name = "currency_code") val currencyCode: String?,
    @JSONField(name = "status") val status: Int,
    @JSONField(name = "pay_channel") val payChannel: String?,
    @JSONField(name = "create_time") val createTime: String?,
)
