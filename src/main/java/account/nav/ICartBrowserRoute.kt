/*
 * Serializable route carrying one buy URL string under a fixed serial name.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.ICartBrowserRoute")
data class ICartBrowserRoute(
    val buyUrl: String
) {
    companion object
}
