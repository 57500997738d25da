/*
 * Carries a purchase's price, currency, subscription flag, order number, Google token and product
 * id between Android components through a Parcel, with all fields non-null.
 */
package com.ellerix.membership.api.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class GooglePurchaseBean(
    val priceAmount: Double,
    val priceCurrencyCode: String,
    val isSubscribe: Boolean,
    val orderNo: String,
    val googleToken: String,
    val skuGoogleID: String
) :Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GooglePurchaseBean> = object : Parcelable.Creator<GooglePurchaseBean> {
            override fun createFromParcel(parcel: Parcel): GooglePurchaseBean {
                return GooglePurchaseBean(parcel)
            }

            override fun newArray(size: Int): Array<GooglePurchaseBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Each string is asserted with !!, so a parcel holding a null string throws
     * NullPointerException here instead of building the object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(priceAmount)
        parcel.writeString(priceCurrencyCode)
        // The flag is stored as an int, 1 or 0, and read back as readInt() != 0.
        parcel.writeInt(if (isSubscribe) 1 else 0)
        parcel.writeString(orderNo)
        parcel.writeString(googleToken)
        parcel.writeString(skuGoogleID)
    }

    override fun describeContents(): Int {
        return 0
    }
}
