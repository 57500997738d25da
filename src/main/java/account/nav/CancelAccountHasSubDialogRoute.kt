/*
 * Serializable route carrying one email; its fixed serial name separates the encoded type name
 * from the Kotlin package.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.CancelAccountHasSubDialogRoute")
data class CancelAccountHasSubDialogRoute(
    val email: String
) {
    companion object
}
