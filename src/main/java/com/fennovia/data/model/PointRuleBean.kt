/*
 * Gson reads a points rule here; points_num is held as text beside its unit.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PointRuleBean (
    @SerializedName("title")
    val title: String,
    @SerializedName("points_num")
    val num: String,
    @SerializedName("unit")
    val unit: String
)
