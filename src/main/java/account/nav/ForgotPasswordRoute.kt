/*
 * Serializable route singleton with no payload, keyed by a fixed serial name.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.ForgotPasswordRoute")
object ForgotPasswordRoute
