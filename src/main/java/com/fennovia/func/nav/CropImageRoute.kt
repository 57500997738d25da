/*
 * Navigation route carrying a video template and the URI string of an image to crop.
 */
package com.fennovia.func.nav

import androidx.annotation.Keep
import com.fennovia.data.model.VideoTemplateBean
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class CropImageRoute(
    val videoTemplate: VideoTemplateBean,
    val imageUri: String,
)
