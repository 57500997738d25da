/*
 * Builds one OkHttpClient and one Retrofit instance from a Builder's settings, and reports
 * responses to registered listeners. Property initializers run top to bottom, so the builder
 * fields are copied first, then the HTTP client is built, then every call adapter factory is
 * passed with the shared dispatcher to ListenerSupport.wrapFactory, and finally Retrofit is
 * assembled from those wrapped factories and the converters. Builder.build supplies a default
 * ApiCallAdapterFactory when none is configured and appends two converter factories. Listeners can
 * be added or removed after construction; the dispatcher reads the current list each time it
 * forwards a response.
 */
package app.net

import app.api.ApiCallAdapterFactory
import app.api.ListenerSupport
import app.net.converter.ConverterFactories
import app.net.converter.ConverterFactory
import app.listener.ResponseListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlin.math.ceil

class ApiClient(
    builder: Builder,
    private val callAdapterFactories: List<CallAdapter.Factory>,
    private val converterFactories: List<Converter.Factory>
) {
    private var loggingEnabled: Boolean = builder.loggingEnabled
    private var baseUrl: String = builder.baseUrl

    private val httpFactory: (OkHttpClient.Builder) -> Unit = builder.httpFactory
    private val interceptors: List<Interceptor> = Collections.unmodifiableList(builder.interceptors)

    /**
     * Reads callbacks only when onResponse runs, so it must not be invoked before callbacks is
     * initialized during construction.
     */
    private val dispatcher: ResponseListener = object : ResponseListener {
        override fun onResponse(request: Request, response: Any?) {
            callbacks.forEach { it.onResponse(request, response) }
        }
    }
    /**
     * addResponseListener skips a listener already in the list, so each listener is called at most
     * once per response.
     */
    private val callbacks = ArrayList<ResponseListener>()

    /**
     * Must come after loggingEnabled, httpFactory and interceptors, because createHttpClient reads
     * the loggingEnabled field directly.
     */
    private val httpClient: OkHttpClient = createHttpClient(httpFactory, interceptors)

    val cache = HashMap<Any, Any>()
    /**
     * Must follow httpClient, because createCallAdapters builds a Retrofit with that client and
     * the baseUrl.
     */
    private val callAdapters: List<CallAdapter.Factory> = createCallAdapters(dispatcher)
    val retrofit: Retrofit = createRetrofit(callAdapters, converterFactories)

    fun addResponseListener(listener: ResponseListener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener)
        }
    }

    fun removeResponseListener(listener: ResponseListener) {
        callbacks.remove(listener)
    }

    private fun createHttpClient(
        httpFactory: (OkHttpClient.Builder) -> Unit,
        interceptors: List<Interceptor>
    ): OkHttpClient {
        val bd = OkHttpClient.Builder()
        // The caller's httpFactory runs before any interceptor is added, so the builder
        // interceptors and the logging interceptor come after anything it adds.
        httpFactory(bd)
        for (interceptor in interceptors) {
            bd.addInterceptor(interceptor)
        }
        // OkHttp calls application interceptors in the order they were added. Adding the logger
        // last means it sees requests as already changed by the earlier interceptors.
        if (loggingEnabled) {
            val inter = HttpLoggingInterceptor { message: String -> logChunked(message) }
            inter.setLevel(HttpLoggingInterceptor.Level.BODY)
            bd.addInterceptor(inter)
        }
        return bd.build()
    }

    private fun createCallAdapters(listener: ResponseListener): List<CallAdapter.Factory> {
        val result = ArrayList<CallAdapter.Factory>()
        for (factory in callAdapterFactories) {
            result.add(ListenerSupport.wrapFactory(factory, listener))
        }
        // Builds a throwaway Retrofit only to read its default call adapter factories.
        // Retrofit.build rejects an unparsable base URL, so baseUrl must be set to a valid URL
        // first.
        val rb = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .build()
        // The defaults are appended after the configured factories, and Retrofit tries factories
        // in list order, so configured ones are tried first.
        for (factory in rb.callAdapterFactories()) {
            result.add(ListenerSupport.wrapFactory(factory, listener))
        }
        return result
    }

    private fun createRetrofit(
        callAdapters: List<CallAdapter.Factory>,
        converterFactories: List<Converter.Factory>
    ): Retrofit {
        val rb = Retrofit.Builder()
        rb.baseUrl(baseUrl)
        rb.client(httpClient)
        for (factory in callAdapters) {
            rb.addCallAdapterFactory(factory)
        }
        for (factory in converterFactories) {
            rb.addConverterFactory(factory)
        }
        return rb.build()
    }

    class Builder {
        var loggingEnabled: Boolean = false
            private set
        var baseUrl: String = ""
            private set
        var httpFactory: (OkHttpClient.Builder) -> Unit = {}
            private set
        val interceptors: MutableList<Interceptor> = ArrayList()
        private var callAdapterFactories: ArrayList<CallAdapter.Factory> = arrayListOf()
        private var converterFactories: ArrayList<Converter.Factory> = arrayListOf()

        fun setLoggingEnabled(enabled: Boolean): Builder = apply { this.loggingEnabled = enabled }
        fun baseUrl(url: String): Builder = apply { this.baseUrl = url }
        fun setHttpFactory(httpFactory: (OkHttpClient.Builder) -> Unit): Builder = apply {
            this.httpFactory = httpFactory
        }
        fun addConverterFactory(factory: Converter.Factory): Builder = apply {
            this.converterFactories.add(factory)
        }

        fun build(): ApiClient {
            val callAdapterFactories = callAdapterFactories.toMutableList()
            val callAdapters = callAdapterFactories.filter { it is ApiCallAdapterFactory }
            // Appends ApiCallAdapterFactory.getDefault() only when no configured factory is an
            // ApiCallAdapterFactory.
            if (callAdapters.isEmpty()) {
                callAdapterFactories.add(ApiCallAdapterFactory.getDefault())
            }
            val converterFactories = converterFactories.toMutableList()
            // Added after the user's converters, so Retrofit tries user-added converters first.
            converterFactories.add(ConverterFactories.Factory.create())
            converterFactories.add(ConverterFactory())
            return ApiClient(
                this,
                Collections.unmodifiableList(callAdapterFactories),
                Collections.unmodifiableList(converterFactories)
            )
        }
    }

    companion object {
        private const val MAX_LOG_LENGTH = 3072

        // Logs the message in pieces of at most MAX_LOG_LENGTH characters.
        private fun logChunked(message: String) {
            // For a 7000-character message, 7000 / 3072 ≈ 2.28 rounds up to 3 chunks: 0–3072,
            // 3072–6144 and 6144–7000. An empty message gives 0 chunks, so nothing is logged.
            val chunkCount = ceil(message.length / MAX_LOG_LENGTH.toDouble()).toInt()
            for (i in 0 until chunkCount) {
                val max = MAX_LOG_LENGTH * (i + 1)
                // The last chunk takes whatever remains, which avoids an end index past the
                // string's length.
                if (max >= message.length) {
                    android.util.Log.d(
                        "LogInterceptor",
                        message.substring(MAX_LOG_LENGTH * i)
                    )
                } else {
                    android.util.Log.d(
                        "LogInterceptor", message.substring(MAX_LOG_LENGTH * i, max)
                    )
                }
            }
        }
    }
}
