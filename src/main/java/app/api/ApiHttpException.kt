/*
 * Exception for a response without a body; it keeps the status code, the error body text and a
 * message with the URL and status.
 */
package app.api

import retrofit2.Call
import retrofit2.Response

class ApiHttpException(
    call: Call<*>,
    response: Response<*>,
) : Exception() {
    val code = response.code()
    val responseBody: String = response.errorBody()?.string() ?: ""
    override val message: String = "request: ${call.request().url}; response: $code, ${response.message()}; error = $responseBody"
}
