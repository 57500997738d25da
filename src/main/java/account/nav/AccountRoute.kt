/*
 * Serializable navigation destination carrying login mode and email, defaulting to default login.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.AccountRoute")
data class AccountRoute(
    val isDefaultLogin: Boolean = true,
    val accountEmail: String = "",
)
