/*
 * Gson-mapped progress reply for an AI image job, where isFinished treats status code 1 as done.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AiProgressInfo(
    @SerializedName("status")
    val status: Int,
    @SerializedName("file_size")
    val fileSize: Long,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("error")
    val error: String?
) {
    fun isFinished() = status == 1
}
