package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Properties keep the wire names verbatim; only button_color and video_info may be null.
 */
@Keep
data class BannerBean(
    @c_2("title")
    val title: String,
    @c_2("describe")
    val describe: String,
    @c_2("img_url")
    val img_url: String,
    @c_2("button_name")
    val button_name: String,
    @c_2("button_color")
    val button_color: String?,
    @c_2("action_type")
    val action_type: Int,
    @c_2("url")
    val url: String,
    @c_2("video_info")
    val videoTemplateBean: VideoTemplateBean?,
)
