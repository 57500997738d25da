/*
 * Gson-mapped record of one AI image job that adds Compose state over its parsed fields, so the UI
 * can change a record in place. Each final getter returns the state value when it is non-null and
 * otherwise falls back to the parsed field. Because of this, isFailed, isFinished and isCountDown
 * follow statusState once it is set. getImageAiType folds raw type codes into ImageAIType.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import com.google.gson.annotations.SerializedName

@Keep
class HistoryRecordBean(
    @SerializedName("create_id")
    val createId: Long = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("file_size")
    val fileSize: Long = 0,
    @SerializedName("create_at")
    val createTime: Long = 0L,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("style_ref_url")
    val styleRefUrl: String? = null,
    @SerializedName("upload_image_url")
    val originImageUrl: String = "",
    @SerializedName("error")
    val error: String = "",
) {

    fun isFailed() = finalStatus == 2

    fun isFinished() = finalStatus == 1

    /**
     * createTime is in seconds. For example, createTime 1000 keeps the countdown true until
     * 1,030,000 ms, which is 30 seconds later.
     */
    fun isCountDown() = finalStatus == 0 &&
            System.currentTimeMillis() < (createTime + 30) * 1000

    /**
     * Codes 1 and 2 both give Enhancer, and 3 and 4 give Colorize. Code 5 and any other unlisted
     * code give UnKnow.
     */
    fun getImageAiType(): ImageAIType = when (type) {
        1 -> ImageAIType.Enhancer
        2 -> ImageAIType.Enhancer
        3 -> ImageAIType.Colorize
        4 -> ImageAIType.Colorize
        6 -> ImageAIType.SuperResolution2x
        7 -> ImageAIType.FilmDevelop
        8 -> ImageAIType.SuperResolution4x
        9 -> ImageAIType.AIFilters
        else -> ImageAIType.UnKnow
    }

    val isDeleteAction: MutableState<Boolean> = mutableStateOf(false)
    val imageUrlState = mutableStateOf<String?>(null)
    val finalImageUrl: String
        get() = imageUrlState.value ?: imageUrl ?: ""
    val statusState = mutableStateOf<Int?>(null)
    val finalStatus: Int
        get() = statusState.value ?: status

    val errorState = mutableStateOf<String?>(null)

    val finalError: String
        get() = errorState.value ?: error
}
