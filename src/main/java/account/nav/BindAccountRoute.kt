/*
 * Serializable navigation destination that carries account-binding details: email, user name,
 * photo, login type and access ID.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.BindAccountRoute")
data class BindAccountRoute(
    val email: String = "",
    val userName: String = "",
    val headPhoto: String = "",
    val loginType: String = "",
    val accessID: String = "",
)
