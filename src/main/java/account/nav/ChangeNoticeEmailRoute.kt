/*
 * Argument-free serializable route object whose encoded name is pinned by SerialName.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.ChangeNoticeEmailRoute")
object ChangeNoticeEmailRoute
