/*
 * Gson-mapped home section with a string id, a code, names, a listType code and its
 * VideoTemplateBean list.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HomeItem(
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("name_en")
    val nameEn: String,
    @SerializedName("list_type")
    val listType: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("video_list")
    val videoList: List<VideoTemplateBean>
)
