package com.ellerix.membership.ext.facebooklogin

import androidx.annotation.Keep

/**
 * The Facebook profile a login hands over; state is the access token.
 */
@Keep
data class FaceBookLoginData(
    val open_id: String,
    val username: String,
    val state: String,
    val email: String,
    val head_photo: String,
    val first_name: String,
    val last_name: String,
    val software_code: String? = null,
)
