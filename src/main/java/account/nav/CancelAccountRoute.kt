/*
 * Serializable route singleton with no parameters, encoded under a fixed serial name.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.CancelAccountRoute")
object CancelAccountRoute
