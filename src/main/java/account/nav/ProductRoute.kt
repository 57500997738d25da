/*
 * Serializable product destination with an optional video URL and a source defaulting to "None".
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.ProductRoute")
data class ProductRoute(
    val routeVideoUrl: String? = null,
    val source: String = "None",
)
