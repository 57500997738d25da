package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * One page of a paged list; an empty data list means there are no more pages.
 */
@Keep
data class Page<T>(
    @JSONField(name = "data") val data: List<T>?,
    @JSONField(name = "current_page") val currentPage: Int = 0,
    @JSONField(name = "total") val total: Int = 0,
)
