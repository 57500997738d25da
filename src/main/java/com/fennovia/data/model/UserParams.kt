/*
 * Holds the request parameters stored with a video history item, read by Gson through the
 * snake_case keys named in each @SerializedName; every field is a nullable String, so an absent
 * key leaves null and values like duration or img_url_list stay unparsed text.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Keep stops R8 from stripping or renaming the class and its fields, so reflective JSON mapping
 * still finds them.
 */
@Keep
@Serializable
class UserParams(
    @SerializedName("video_id")
    val videoId: String?,

    @SerializedName("prompt")
    val prompt: String?,

    @SerializedName("style")
    val style: String?,

    @SerializedName("ratio")
    val ratio: String?,

    @SerializedName("img_url")
    val imgUrl: String?,

    @SerializedName("video_url")
    val videoUrl: String?,

    @SerializedName("style_url")
    val styleUrl: String?,

    @SerializedName("img_url_list")
    val imgUrlList: String?,

    @SerializedName("create_id")
    val createId: String?,

    @SerializedName("upload_video_url")
    val uploadVideoUrl: String?,

    @SerializedName("quality")
    val quality: String?,

    @SerializedName("duration")
    val duration: String?,

    @SerializedName("sound_prompt")
    val soundPrompt: String?,

    @SerializedName("sound_tts_id")
    val soundTTSid: String?,

    @SerializedName("sound_url")
    val soundUrl: String?,

    )
