/*
 * Maps a progress response: status, video URL, optional image URLs and type, an edge flag with a
 * Kotlin default of 0, and an error.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProgressBean(
    @SerializedName("status") val status: Int,
    @SerializedName("video_url") val video_url: String,
    @SerializedName("image_urls") val image_urls: List<String>? = emptyList(),
    @SerializedName("type") val type: Int?,
    @SerializedName("is_edge") val isEdge: Int = 0,
    @SerializedName("error") val error: String?
)
