/*
 * Holds a guest code, id and creation flag; isNewGuest is true only when is_create equals 1,
 * computed once at construction.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep

@Keep
data class GuestBean(val tourists_code: String, val tourists_id: String, val is_create: Int) {
    val isNewGuest = is_create == 1
}
