package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Title and content pair; neither field is nullable, so both are required.
 */
@Keep
data class FaqBean(
    @c_2("title")
    val title: String,
    @c_2("content")
    val content: String
)
