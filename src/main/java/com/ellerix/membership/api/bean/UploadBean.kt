package com.ellerix.membership.api.bean

import androidx.annotation.Keep

/**
 * The support centre's answer to an upload: where the file now is.
 */
@Keep
data class UploadBean(
    val location: String?,
)
