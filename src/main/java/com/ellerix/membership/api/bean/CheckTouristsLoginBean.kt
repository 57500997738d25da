/*
 * Answer of a login check that carries only a nullable token.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep

@Keep
data class CheckTouristsLoginBean(
    val token: String?,
)
