package logging

/** String checks shared by the input forms and the navigation arguments. */
class StringUtils private constructor() {

    /** A password may hold ASCII letters, digits and punctuation only, 6 to 20 of them. */
    fun check(password: String): Boolean = PASSWORD.matches(password)

    companion object {
        private val PASSWORD = Regex("[\\x21-\\x7E]{6,20}")
        private val INSTANCE = StringUtils()

        fun instance(): StringUtils = INSTANCE

        fun isBlank(value: String?): Boolean = value.isNullOrBlank()
    }
}
