package com.fennovia.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is a nullable String, even quality, duration and the image URL list. Callers must
 * parse these values and handle any of them being absent.
 */
@Keep
@Serializable
class UserParams(
    @c_2("video_id")
    val videoId: String?,

    @c_2("prompt")
    val prompt: String?,

    @c_2("style")
    val style: String?,

    @c_2("ratio")
    val ratio: String?,

    @c_2("img_url")
    val imgUrl: String?,

    @c_2("video_url")
    val videoUrl: String?,

    @c_2("style_url")
    val styleUrl: String?,

    @c_2("img_url_list")
    val imgUrlList: String?,

    @c_2("create_id")
    val createId: String?,

    @c_2("upload_video_url")
    val uploadVideoUrl: String?,

    @c_2("quality")
    val quality: String?,

    @c_2("duration")
    val duration: String?,

    @c_2("sound_prompt")
    val soundPrompt: String?,

    @c_2("sound_tts_id")
    val soundTTSid: String?,

    @c_2("sound_url")
    val soundUrl: String?,

    )
