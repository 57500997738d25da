/*
 * Carries guest info as one string field, info, left unparsed here.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep

@Keep
data class GuestInfoEncryptBean(
    val info: String
)
