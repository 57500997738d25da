/*
 * Holds a user's remaining usage counts, member id and subscription and binding flags, decoded
 * with Gson.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UsageInfoBean(
    @SerializedName("free_times") val freeTimes: Long,//免费的可用条数
    @SerializedName("is_vip_v3") val isSub: Int,//是否是订阅者
    @SerializedName("vip_times") val vipTimes: Long,//vip可用条数
    @SerializedName("total_times") val totalTimes: Long,
    @SerializedName("member_id") val memberId: String,//用户id
    @SerializedName("is_bing") val isBind: Int//是否绑定账号
){
    /**
     * True only when the flag equals 1.
     */
    val hasBind: Boolean get() = isBind == 1
    /**
     * Adds free and VIP counts and ignores totalTimes: 3 free plus 10 VIP gives 13.
     */
    val totalAvailablePoints: Long
        get() = freeTimes + vipTimes
}
