/*
 * Generic wrapper whose list property holds the items of a list response, for any element type T.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep

@Keep
data class ListData<T>(
    val list: List<T>
)
