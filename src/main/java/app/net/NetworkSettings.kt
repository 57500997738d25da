package app.net

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The network setting: the system property [BASE_URL_PROPERTY]. When it holds a URL, every
 * request goes to that base URL instead of the host written in the code, keeping its path and
 * query. Unset (or not a URL), requests go where the code says.
 */
object NetworkSettings {
    const val BASE_URL_PROPERTY = "litvideo.base.url"

    /** Read by the client when it is built. */
    fun readBaseUrl(): HttpUrl? = System.getProperty(BASE_URL_PROPERTY)?.toHttpUrlOrNull()
}

/**
 * Sends each request to [base]: its scheme, host and port, with the base's path put before the
 * request's own path.
 */
class BaseUrlInterceptor(private val base: HttpUrl) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request.newBuilder().url(move(request.url, base)).build())
    }

    companion object {
        fun move(url: HttpUrl, base: HttpUrl): HttpUrl = url.newBuilder()
            .scheme(base.scheme)
            .host(base.host)
            .port(base.port)
            .encodedPath(base.encodedPath.trimEnd('/') + url.encodedPath)
            .build()
    }
}
