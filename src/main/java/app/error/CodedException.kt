package app.error

/**
 * Exception that carries a numeric code.
 *
 * @property code Value of the exception.
 * @property message Text message of exception.
 */
class CodedException(val code: Int, override val message: String) : Exception(message) {

    /**
     * The empty companion object lets extension functions be declared as CodedException.name.
     */
    companion object
}
