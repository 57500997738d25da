/*
 * Serializable route carrying one free-form type string, under a fixed serial name.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.ChangeNameOrAddressRoute")
data class ChangeNameOrAddressRoute(
    val type: String
) {
    companion object
}
