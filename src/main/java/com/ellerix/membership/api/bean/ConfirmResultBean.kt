/*
 * Holds the result of confirming an order, with fastjson mapping each field from its snake_case
 * JSON key, and can pass between Android components through a Parcel. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.ellerix.membership.api.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class ConfirmResultBean(
    @JSONField(name="status") val status: Int,
    @JSONField(name="order_no") val orderNo: String?,
    @JSONField(name="sku_name") val skuName: String?,
    @JSONField(name="order_price") val price: String?,
    @JSONField(name="is_subscribe") val isSubscribe: Int,
    @JSONField(name="currency_code") val currencyCode: String?,
) : Parcelable {
    companion object {
        const val STATUS_ERROR = -1
        const val STATE_UNCONFIRMED = 0
        const val STATE_CONFIRMED = 1

        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmResultBean> = object : Parcelable.Creator<ConfirmResultBean> {
            override fun createFromParcel(parcel: Parcel): ConfirmResultBean {
                return ConfirmResultBean(parcel)
            }

            override fun newArray(size: Int): Array<ConfirmResultBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads two ints and four strings in declaration order; each string may come back null, which
     * the nullable fields accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    ) {
    }
    /**
     * All four strings share a type, so reordering any two of these writes would silently swap
     * their values on read rather than fail.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status)
        parcel.writeString(orderNo)
        parcel.writeString(skuName)
        parcel.writeString(price)
        parcel.writeInt(isSubscribe)
        parcel.writeString(currencyCode)
    }

    override fun describeContents(): Int {
        return 0
    }

}
