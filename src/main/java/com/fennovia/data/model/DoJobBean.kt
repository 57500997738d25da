/*
 * Gson-mapped reply holding a single create_id, the same key HistoryRecordBean uses.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DoJobBean(
    @SerializedName("create_id")
    val create_id: Long
)
