package app.error

/** A purchase the user did not complete. */
open class PurchaseException(message: String) : Exception(message)

/** The user cancelled the store's purchase dialog. */
object UserCancelledException : PurchaseException("Purchase cancelled")

/** The server created no order number for the purchase. */
object OrderNumberException : Exception("No order number was created")

/** A guest purchase without stored guest info. */
object GuestInfoMissingException : Exception("Guest info is missing")

/** A purchase without a signed-in user while guests are not enabled. */
object TouristLoginException : Exception("Login required")
