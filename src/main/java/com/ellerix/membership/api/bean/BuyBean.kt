package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * One way to buy a SKU; buyUrl is the cart page the purchase opens.
 */
@Keep
data class BuyBean(
    @JSONField(name = "id") val id: String,
    @JSONField(name = "name") val name: String,
    @JSONField(name = "price") val price: String,
    @JSONField(name = "original_price") val originalPrice: String,
    @JSONField(name = "currency") val currency: String,
    @JSONField(name = "buy_url") val buyUrl: String,
    @JSONField(name = "pay_channel") val payChannel: String,
    @JSONField(name = "period") val period: String,
    @JSONField(name = "sku_google_id") val skuGoogleID: String,
)
