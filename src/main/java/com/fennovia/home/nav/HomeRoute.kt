/*
 * Serializable navigation destination carrying initTab, which defaults to 0 when omitted.
 */
package com.fennovia.home.nav

import androidx.annotation.Keep

@Keep
@kotlinx.serialization.Serializable
data class HomeRoute(val initTab: Int = 0)
