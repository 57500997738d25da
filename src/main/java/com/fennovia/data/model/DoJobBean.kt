package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Single-field wrapper for create_id, the same key HistoryRecordBean reads.
 */
@Keep
data class DoJobBean(
    @c_2("create_id")
    val create_id: Long
)
