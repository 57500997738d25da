/*
 * Singleton serializable route with no arguments, identified by a fixed serial name.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.ChangeCountryRoute")
object ChangeCountryRoute
