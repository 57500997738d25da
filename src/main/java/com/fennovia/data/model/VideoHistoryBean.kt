package com.fennovia.data.model

import androidx.annotation.Keep
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState as i2_2
import com.google.gson.annotations.SerializedName as c_2

// 动画视频实体类
@Keep
class VideoHistoryBean constructor(
    // 视频的唯一id
    @c_2("create_id")
    val createId: Long = 0,

    //0-生成中 1-生成完毕 2-生成失败
    @c_2("status")
    val status: Int = 0,

    // 是否处于尾帧阶段
    @c_2("is_edge")
    val isEdge: Int = 0,

    // 任务开启时间戳
    @c_2("create_at")
    val createAt: Long = 0,

    // 类别 字符串
    @c_2("type")
    val type: String = "",

    // 视频播放的链接
    @c_2("video_url")
    val videoUrl: String = "",

    // 上传的源图
    @c_2("upload_image_url")
    val uploadImageUrl: String = "",

    // 视频封面图的链接
    @c_2("video_img_url")
    val videoImgUrl: String = "",

    @c_2("video_img_title")
    val videoImgTitle: String = "",

    @c_2("error")
    val error: String = "",

    @c_2("operation_type")
    val operationType: Int? = null,

    @c_2("user_params")
    val userParams: UserParams? = null
) {
    // 是否展示删除按钮 默认不展示
    val isDeleteAction: i2_2<Boolean> = mutableStateOf(false)

    /**
     * These overrides start as null, so the final* values return the constructor values until a
     * local update sets them.
     */
    val videoUrlState: i2_2<String?> = mutableStateOf(null)

    val statusState: i2_2<Int?> = mutableStateOf(null)

    val errorState: i2_2<String?> = mutableStateOf(null)

    /**
     * createAt is in seconds, hence the times 1000. The countdown runs 180 seconds while still
     * generating. Example: createAt 1,000,000 counts down until 1,000,180,000 ms.
     */
    fun isCountDown(): Boolean =
        finalStatus == 0 && System.currentTimeMillis() < (createAt + 180) * 1000

    fun isFailed(): Boolean = finalStatus == 2

    fun isFinished(): Boolean = finalStatus == 1

    val finalVideoUrl: String get() = videoUrlState.value ?: videoUrl

    /**
     * A non-null statusState wins over the server status. The countdown, failed and finished
     * checks all read this value.
     */
    val finalStatus: Int get() = statusState.value ?: status

    val finalError: String get() = errorState.value ?: error
}
