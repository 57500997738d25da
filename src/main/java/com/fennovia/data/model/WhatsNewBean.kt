package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class WhatsNewBean(
    @SerializedName("version")
    val version: String?, //版本号
    @SerializedName("last_updates")
    val last_updates: Array<String>, //最新信息
    @SerializedName("allow_upload_apk")
    val allow_upload_apk: Int, //是否⾃动下载 gms 版本更新apk,remote 为⾃动下载
    @SerializedName("oss_object")
    val oss_object: String, //apk 包 aliyun oss object(1. 海外⽹
    //络下载 oss url 固定, oss_object 则给出存放在 aliyun oss 的文件名, 拼接⽀持分批次下
    //载)
    @SerializedName("is_force_update")
    val is_force_update: Int, //是否强制更新(⽤于强制⽤户下载安装新版本, 才能重新进⼊app, ⻚⾯不做跳转)
    @SerializedName("jump_url")
    val jump_url: String?, //若需要跳转其他⻚⾯,更新弹窗此url不为空时需要优先跳转至相应功能界⾯（⻚⾯跳转逻辑参考主
    //⻚仲裁中穿山甲⻚⾯跳转）
    @SerializedName("sku_video_urls")
    val productVideoUrl: List<ProductVideoBean>?, // 产品视频介绍，若为空则走本地的视频
) {
    /**
     * Checks if the current version is greater than the provided compareVersion.
     * Compares numeric components of version strings (e.g., "1.2.3" vs "1.2.1").
     *
     * @param compareVersion The version to compare against (e.g., "1.2.1").
     * @return True if this.version is strictly greater than compareVersion, false otherwise or if either version is invalid/blank.
     */
    fun isMoreThan(compareVersion: String?): Boolean {
        // A null or blank version on either side never counts as newer.
        if (compareVersion.isNullOrBlank() || version.isNullOrBlank()) {
            return false
        }

        val currentParts = version.split(".")
        val compareParts = compareVersion.split(".")

        // Walk the longer list so an extra trailing segment decides, e.g. "1.2.1" vs "1.2"
        // compares 1 against 0 and returns true.
        val maxLength = maxOf(currentParts.size, compareParts.size)

        for (i in 0 until maxLength) {
            // A missing or non-numeric segment counts as 0, so "1.2" equals "1.2.0", and "2-beta"
            // compares as 0.
            val currentPart = currentParts.getOrNull(i)?.toIntOrNull() ?: 0
            val comparePart = compareParts.getOrNull(i)?.toIntOrNull() ?: 0

            if (currentPart != comparePart) {
                return currentPart > comparePart // Returns true if current > compare, false if current < compare
            }
        }

        // All segments equal means the versions match, and a match is not "more than".
        return false
    }

    @Serializable
    @Keep
    data class ProductVideoBean(
        @SerializedName("name")
        val name: String,
        @SerializedName("video_url")
        val url: String
    )
}
