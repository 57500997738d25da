/*
 * Carries guest permissions as one string field, permissions, left unparsed here.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep

@Keep
data class GuestPermissionEncryptBean(
    val permissions: String
)
