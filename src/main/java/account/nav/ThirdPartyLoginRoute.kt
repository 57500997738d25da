package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Carries no arguments; the serial name keeps the route key of the other account routes.
 */
@Serializable
@SerialName("com.fennovia.account.nav.ThirdPartyLoginRoute")
object ThirdPartyLoginRoute
