/*
 * Holds one video template read from JSON, with Gson annotations mapping each field to its key,
 * and also supports kotlinx and Java serialization. ratioFloat turns the "width:height" ratio
 * string into one number.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class VideoTemplateBean(
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("prompt")
    val prompt : String?  = null,
    @SerializedName("style_url")
    val styleUrl: String,
    @SerializedName("img_url")
    val imgUrl: String,
    @SerializedName("video_url")
    val videoUrl: String,

    @SerializedName("function_video_url")
    val largeVideoUrl: String? = null,


    @SerializedName("title")
    val title: String,
    @SerializedName("title_en")
    val titleEn: String,
    @SerializedName("image_key")
    val blurHash: String? = null,
    @SerializedName("webp_url")
    val webpUrl: String? = null,

    @SerializedName("lit_video_points_num")
    val pointsNum : Int? = 100,

    /**
     * Aspect ratio written as "width:height".
     */
    @SerializedName("ratio")
    val ratio: String,
    @SerializedName("sound_prompt")
    val sound_prompt: String? = null,
    @SerializedName("sound_tts_id")
    val sound_tts_id: String? = null,
    @SerializedName("sound_speed")
    val sound_speed: String? = null,
    @SerializedName("duration")
    val duration: Int ? = null,
    @SerializedName("sound_url")
    val sound_url : String ? = null
) : java.io.Serializable {
    /**
     * Checked by ratioFloat first; a non-null value here is returned without parsing ratio.
     */
    var _ratioFloat: Float? = null
        private set
    val ratioFloat: Float
        get() {
            _ratioFloat?.let { return it }
            return try {
                // For "9:16" the parts are "9" and "16", giving 9 / 16 = 0.5625; text after a
                // second colon is ignored.
                val parts = ratio.split(":")
                val w = parts[0].toFloat()
                val h = parts[1].toFloat()
                w / h
            } catch (e: Exception) {
                // A missing colon or a non-numeric part throws above and lands here, so the result
                // falls back to a square ratio.
                1f
            }

    }
}
