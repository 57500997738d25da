/*
 * Serializable route arguments: a record id, two nullable strings, and three strings defaulting to
 * "".
 */
package com.fennovia.func.nav

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class VideoPreviewRoute(
    val recordId: Long,
    val videoName: String?,
    val originUrl: String?,
    val resultUrl: String = "",
    val resultImageUrl: String = "",
    val source: String = "",
)
