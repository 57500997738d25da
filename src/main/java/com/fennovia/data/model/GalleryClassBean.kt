package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only nameEn is nullable; id is a Long here but a String in HomeItem.
 */
@Keep
data class GalleryClassBean(
    @c_2("id")
    val id: Long,
    @c_2("name")
    val name: String,
    @c_2("name_en")
    val nameEn: String?,
    @c_2("code")
    val code: String,
)
