/*
 * Generic wrapper for a JSON object whose "list" field holds T items.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ListBean<T>(
    @SerializedName("list")
    val list: List<T>
)
