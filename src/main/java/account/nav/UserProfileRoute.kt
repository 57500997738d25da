/*
 * Serializable route object without arguments, encoded under a fixed serial name.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.UserProfileRoute")
object UserProfileRoute
