package app.tracking

import okhttp3.Interceptor
import okhttp3.Response

/** An interceptor that hands each request and its response, as text, to the log methods while enabled. */
abstract class HttpLogger : Interceptor {

    abstract fun isEnabled(): Boolean

    abstract fun logRequest(message: String)

    abstract fun logResponse(message: String)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!isEnabled()) return chain.proceed(request)
        logRequest("${request.method} ${request.url}\n${request.headers}")
        val response = chain.proceed(request)
        logResponse("${response.code} ${request.url}\n${response.peekBody(64 * 1024).string()}")
        return response
    }
}
