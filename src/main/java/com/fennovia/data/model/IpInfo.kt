/*
 * Holds the country code read from an IP info JSON response.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IpInfo(
    @SerializedName("countryCode")
    val countryCode: String
)
