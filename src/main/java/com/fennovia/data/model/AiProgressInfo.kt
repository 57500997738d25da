package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class AiProgressInfo(
    @c_2("status")
    val status: Int,
    @c_2("file_size")
    val fileSize: Long,
    @c_2("image_url")
    val imageUrl: String,
    @c_2("error")
    val error: String?
) {
    /**
     * Only status 1 counts as finished; every other value returns false.
     */
    fun isFinished() = status == 1
}
