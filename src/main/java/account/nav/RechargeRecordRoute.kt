/*
 * Argument-free serializable destination for the recharge record screen.
 */
package account.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.fennovia.account.nav.RechargeRecordRoute")
data object RechargeRecordRoute
