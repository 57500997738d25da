/*
 * Lists the events sent to onEvent. RequestStart, the network, block, service and ApiError cases
 * come from the request phase, while the Result cases come from the launcher callback. Singleton
 * cases are data objects with fixed toString text. ApiError, ResultError and ResultSuccess are
 * plain classes, so their equality is by identity.
 */
package app.googlelogin

sealed interface GoogleLoginResult {
    data object GoogleServiceNotAvailable : GoogleLoginResult {
        override fun toString(): String = "GoogleServiceNotAvailable"
    }

    /**
     * For exceptions that are not ApiException, code holds a hash code and codeString is "other".
     */
    class ApiError(
        val code: Int,
        val codeString: String,
        val message: String?
    ) : GoogleLoginResult

    data object RequestErrorCancelToManyTimes : GoogleLoginResult {
        override fun toString(): String = "RequestErrorCancelToManyTimes"
    }

    data object RequestNetWorkError : GoogleLoginResult {
        override fun toString(): String = "RequestNetWorkError"
    }

    data object RequestStart : GoogleLoginResult {
        override fun toString(): String = "RequestStart"
    }

    data object ResultCancel : GoogleLoginResult {
        override fun toString(): String = "ResultCancel"
    }

    /**
     * Raised only for status codes other than CANCELED when reading the result intent.
     */
    class ResultError(
        val code: Int,
        val codeString: String,
        val message: String?
    ) : GoogleLoginResult

    class ResultSuccess(
        val data: GoogleLoginData
    ) : GoogleLoginResult
}
