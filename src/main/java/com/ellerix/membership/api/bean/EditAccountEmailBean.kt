/*
 * Wraps a single string field named data; the companion object is empty.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep

@Keep
data class EditAccountEmailBean(val data: String)
{
    companion object{

    }
}
