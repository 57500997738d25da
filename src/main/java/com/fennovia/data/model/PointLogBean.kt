/*
 * Gson maps each points-history record here: its type name and code, a points count, its creation
 * time and an optional nested order.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PointLogBean(
    @SerializedName("type_name")
    val typeName: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("num")
    val num: Int,
    @SerializedName("order_info")
    val orderInfo: OrderInfo?,
    @SerializedName("create_at")
    val createAt: Long
) {
    /**
     * A missing order_info leaves the parent field null; within an order, price and failure time
     * arrive as text.
     */
    @Keep
    data class OrderInfo(
        @SerializedName("code")
        val code: String,
        @SerializedName("order_no")
        val orderNo: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("failure_time")
        val failureTime: String,
        @SerializedName("permissions_name")
        val permissionsName: String,
        @SerializedName("price")
        val price: String
    )
}
