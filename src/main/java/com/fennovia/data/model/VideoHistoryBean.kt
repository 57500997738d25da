/*
 * Represents one generated-video history entry parsed from JSON, plus Compose state so the UI can
 * update it locally. Server values stay immutable; the nullable MutableState overrides shadow
 * videoUrl, status and error, and each final* getter prefers its override.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import com.google.gson.annotations.SerializedName

// 动画视频实体类
@Keep
class VideoHistoryBean constructor(
    // 视频的唯一id
    @SerializedName("create_id")
    val createId: Long = 0,

    //0-生成中 1-生成完毕 2-生成失败
    @SerializedName("status")
    val status: Int = 0,

    // 是否处于尾帧阶段
    @SerializedName("is_edge")
    val isEdge: Int = 0,

    // 任务开启时间戳
    @SerializedName("create_at")
    val createAt: Long = 0,

    // 类别 字符串
    @SerializedName("type")
    val type: String = "",

    // 视频播放的链接
    @SerializedName("video_url")
    val videoUrl: String = "",

    // 上传的源图
    @SerializedName("upload_image_url")
    val uploadImageUrl: String = "",

    // 视频封面图的链接
    @SerializedName("video_img_url")
    val videoImgUrl: String = "",

    @SerializedName("video_img_title")
    val videoImgTitle: String = "",

    @SerializedName("error")
    val error: String = "",

    @SerializedName("operation_type")
    val operationType: Int? = null,

    @SerializedName("user_params")
    val userParams: UserParams? = null
) {
    // 是否展示删除按钮 默认不展示
    val isDeleteAction: MutableState<Boolean> = mutableStateOf(false)

    /**
     * These overrides start as null, so the final* values return the constructor values until a
     * local update sets them.
     */
    val videoUrlState: MutableState<String?> = mutableStateOf(null)

    /**
     * Setting this switches isCountDown, isFailed and isFinished together, since all three read
     * finalStatus.
     */
    val statusState: MutableState<Int?> = mutableStateOf(null)

    val errorState: MutableState<String?> = mutableStateOf(null)

    /**
     * True only while status is 0 and under 180 seconds have passed since createAt, which is taken
     * as seconds and scaled to milliseconds; createAt 1000 gives a cutoff of 1,180,000 ms.
     */
    fun isCountDown(): Boolean =
        finalStatus == 0 && System.currentTimeMillis() < (createAt + 180) * 1000

    fun isFailed(): Boolean = finalStatus == 2

    fun isFinished(): Boolean = finalStatus == 1

    val finalVideoUrl: String get() = videoUrlState.value ?: videoUrl

    val finalStatus: Int get() = statusState.value ?: status

    val finalError: String get() = errorState.value ?: error
}
