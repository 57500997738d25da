/*
 * Gson-mapped banner entry with display text, an image, button label and optional colour, an
 * action_type code with its url, and an optional nested VideoTemplateBean.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerBean(
    @SerializedName("title")
    val title: String,
    @SerializedName("describe")
    val describe: String,
    @SerializedName("img_url")
    val img_url: String,
    @SerializedName("button_name")
    val button_name: String,
    @SerializedName("button_color")
    val button_color: String?,
    @SerializedName("action_type")
    val action_type: Int,
    @SerializedName("url")
    val url: String,
    @SerializedName("video_info")
    val videoTemplateBean: VideoTemplateBean?,
)
