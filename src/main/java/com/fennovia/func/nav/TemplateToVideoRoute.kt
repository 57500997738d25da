/*
 * Navigation route carrying one video template together with a list of templates.
 */
package com.fennovia.func.nav

import androidx.annotation.Keep
import com.fennovia.data.model.VideoTemplateBean
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class TemplateToVideoRoute(
    val videoTemplate: VideoTemplateBean,
    val currentList: List<VideoTemplateBean>
)
