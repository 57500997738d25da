package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * image_urls defaults to an empty list and isEdge to 0; type and error may be null.
 */
@Keep
data class ProgressBean(
    @c_2("status") val status: Int,
    @c_2("video_url") val video_url: String,
    @c_2("image_urls") val image_urls: List<String>? = emptyList(),
    @c_2("type") val type: Int?,
    @c_2("is_edge") val isEdge: Int = 0,
    @c_2("error") val error: String?
)
