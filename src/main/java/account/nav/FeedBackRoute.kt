/*
 * Serializable route whose optional email and integer type both default to null, so it can be
 * built with no arguments.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.FeedBackRoute")
data class FeedBackRoute(
    val email: String? = null,
    val type: Int? = null,
) {
    companion object
}
