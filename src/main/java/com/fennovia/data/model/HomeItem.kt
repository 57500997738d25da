package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * id is a String here, unlike the Long id in GalleryClassBean.
 */
@Keep
data class HomeItem(
    @c_2("code")
    val code: String,
    @c_2("name")
    val name: String,
    @c_2("name_en")
    val nameEn: String,
    @c_2("list_type")
    val listType: Int,
    @c_2("id")
    val id: String,
    @c_2("video_list")
    val videoList: List<VideoTemplateBean>
)
