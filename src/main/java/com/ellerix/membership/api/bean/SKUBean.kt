/*
 * A purchasable item with its price, period and sort order, and the ways to buy it in buyList.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * isSubscribe stays an Int as it is sent. buyList must be present, while excludeData, description
 * and tag may be null.
 */
@Keep
data class SKUBean(
    @JSONField(name = "id") val id: String,
    @JSONField(name = "sku_id") val skuId: String,
    @JSONField(name = "name") val name: String,
    @JSONField(name = "price") val price: String,
    @JSONField(name = "currency") val currency: String,
    @JSONField(name = "is_subscribe") val isSubscribe: Int,
    @JSONField(name = "period") val period: String,
    @JSONField(name = "sort") val sort: Int,
    @JSONField(name = "buy_list") val buyList: List<BuyBean>,
    @JSONField(name = "exclude_data") val excludeData: ExcludeDataBean?,
    @JSONField(name = "description") val description: String?,
    @JSONField(name = "tag") val tag: String?,
)
