/*
 * Carries navigation route arguments as one kotlinx-serializable value: an Int selectTab and
 * nullable String fields, grouped by the comments into image to video, text to video, swap face,
 * ai avatar and video extension.
 */
package com.fennovia.func.nav

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class CustomToVideoRoute(
    val selectTab: Int = 0,
    // image to video
    val imageToVideoImageUrl: String? = null,
    val imageToVideoPrompt:String? = null,
    val imageToVideoDuration: String? = null,

    //text to video
    val textToVideoPrompt: String? = null,
    val textToVideoRatio : String? = null,
    val textToVideoStyle : String? = null,

    //swap face
    val swapFaceHistoryId: String? = null,
    val swapFaceInitImage: String? = null,
    val swapFaceInitVideo: String? = null,
    val swapFaceInitFaceImage: String? = null,

    // ai avatar
    val aiAvatarHistoryId: String? = null,
    val aiAvatarInitImage : String? = null,
    val aiAvatarInitTTSId: String? = null,
    val aiAvatarInitTTSText: String? = null,
    val aiAvatarInitMp3: String? = null,
    val aiAvatarInitPrompt: String? = null,

    // video extension
    val videExtensionPrompt: String? = null,
    val videExtensionDuration: String? = null,
    val videExtensionQuality: String? = null,
    val videExtensionHistoryId: String? = null,
    val videExtensionVideoUrl: String? = null,
)
