package app.error

import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * A purchase step that failed, with the billing response code behind it. The companion is the
 * failure when no billing is possible on this device at all.
 */
open class BillingException(val code: Int, message: String) : Exception(message) {
    companion object : BillingException(BillingResponseCode.BILLING_UNAVAILABLE, "Billing unavailable")
}

/** The billing service is down, disconnected or timed out. */
class ServiceException(code: Int) : BillingException(code, "Billing service error $code")

class ProductNotExistException(code: Int) : BillingException(code, "Product not available ($code)")

object FeatureNotSupportedException :
    BillingException(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Billing feature not supported")


/** The store refused the purchase, e.g. the item is already owned. */
object ServerErrorException : BillingException(BillingResponseCode.ITEM_ALREADY_OWNED, "Purchase refused by the store")

object PlayServicesUnavailableException :
    BillingException(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play services unavailable")

/** The store's product details could not be read. */
object ResponseParseException : BillingException(BillingResponseCode.ERROR, "Product details could not be read")

/** The product asked for is not among those the store returned. */
object ApiErrorException : BillingException(BillingResponseCode.ITEM_UNAVAILABLE, "Product not found")
