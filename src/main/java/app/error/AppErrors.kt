package app.error

object AppErrors {
    /** An upload answered without the location of the stored file. */
    val missingLocation: CodedException get() = CodedException(1010, "upload answered without a location")
}
