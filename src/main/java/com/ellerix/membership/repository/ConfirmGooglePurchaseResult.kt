package com.ellerix.membership.repository

import com.ellerix.membership.api.bean.ConfirmResultBean

/** What the payment service said about a Google purchase handed to it for confirmation. */
sealed class ConfirmGooglePurchaseResult {
    /** Received, not yet confirmed: ask again. */
    data object Accepted : ConfirmGooglePurchaseResult()

    /** Confirmed, with the order it confirmed. */
    data class Confirmation(val data: ConfirmResultBean?) : ConfirmGooglePurchaseResult()

    /** Anything else: the purchase does not count as confirmed. */
    data object Confirmed : ConfirmGooglePurchaseResult()
}
