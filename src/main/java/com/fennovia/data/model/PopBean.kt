package com.fennovia.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only image_url, video_url and app_page_id may be null; every other field must be present.
 */
@Serializable
@Keep
data class PopBean(
    @c_2("id")
    val id: Int,
    @c_2("image_url")
    val image_url: String?,
    @c_2("video_url")
    val video_url: String?,
    @c_2("app_page_id")
    val app_page_id: Int?,
    @c_2("video_config_id")
    val video_config_id: String,
    @c_2("version")
    val version: String,
    @c_2("title")
    val title: String,
    @c_2("desc")
    val desc: String
)
