/*
 * Holds one popup entry decoded from JSON, with its image, video, target page, version and text,
 * named for both Gson and kotlinx serialization.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from renaming these fields, so the JSON names still match; only the media
 * URLs and page id may be null.
 */
@Serializable
@Keep
data class PopBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("image_url")
    val image_url: String?,
    @SerializedName("video_url")
    val video_url: String?,
    @SerializedName("app_page_id")
    val app_page_id: Int?,
    @SerializedName("video_config_id")
    val video_config_id: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("desc")
    val desc: String
)
