/*
 * Serializable navigation route carrying one WhatsNewBean, which must itself be serializable.
 */
package com.fennovia.home.nav

import androidx.annotation.Keep
import com.fennovia.data.model.WhatsNewBean
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class VersionUpdateDialogRoute(val bean: WhatsNewBean)
