/*
 * Gson-mapped entry pairing a title string with its content string.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FaqBean(
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String
)
