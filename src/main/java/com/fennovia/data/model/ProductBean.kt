/*
 * Describes a purchasable SKU with display prices, numeric amounts, currency and offer data, and
 * moves it between Android components as a Parcelable. The parcel constructor reads fields in the
 * same order that writeToParcel writes them, and CREATOR rebuilds instances through it. A Compose
 * state flag exposes whether a purchase is in progress, and points derives a number from the SKU
 * name using the shared file-level pattern.
 */
package com.fennovia.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.mutableStateOf

open class ProductBean(
    val isSubProduct: Boolean,
    val skuId: String,
    val skuName: String,
    val virtualPrice: String,
    val virtualPriceAmount: Float?,
    val actualPrice: String,
    val actualPriceAmount: Float?,
    val actualDayPrice: String?,
    val currencyCode: String,
    val offerToken: String?,
    val billingPeriod: String?
) : Parcelable {

    // Observable state holder created with the default policy
    private val isPurchasingState = mutableStateOf(false)

    /**
     * Reads Compose state, so composables that read it recompose when the value changes.
     */
    val isPurchasing: Boolean
        get() = isPurchasingState.value as Boolean

    /**
     * Takes the first run of digits in skuName and caches it: "500 Points Pack" gives "500". With
     * no digits, or if matching throws, the whole name is returned.
     */
    val points: String by lazy {

        try {
            val matcher = pattern.matcher(skuName)
            if (matcher.find()) {
                matcher.group()
            } else {
                skuName
            }
        } catch (e: Exception) {
            skuName
        }
    }

    /**
     * Reads in exactly the write order. Null strings for non-null fields become empty, and amounts
     * are read boxed so a null amount survives.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readString() ?: "",
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString()
    )

    /**
     * The nullable amounts use writeValue, which tags the type so null round-trips. Purchasing
     * state is not written, so a rebuilt instance starts as false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isSubProduct) 1 else 0)
        parcel.writeString(skuId)
        parcel.writeString(skuName)
        parcel.writeString(virtualPrice)
        parcel.writeValue(virtualPriceAmount)
        parcel.writeString(actualPrice)
        parcel.writeValue(actualPriceAmount)
        parcel.writeString(actualDayPrice)
        parcel.writeString(currencyCode)
        parcel.writeString(offerToken)
        parcel.writeString(billingPeriod)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductBean> {
        override fun createFromParcel(parcel: Parcel): ProductBean {
            return ProductBean(parcel)
        }

        override fun newArray(size: Int): Array<ProductBean?> {
            return arrayOfNulls(size)
        }
    }
}
/**
 * Compiled once and shared by every instance's points lookup, it matches one or more digits.
 */
private val pattern = Regex("\\d+").toPattern()
