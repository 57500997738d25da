/*
 * Wraps a Retrofit call so that asynchronous results pass a body check. enqueue hands the callback
 * to ApiCallCallback, which calls handleResponse, which throws ApiHttpException when the body is
 * null. Every other member forwards straight to the delegate. clone keeps the same ErrorMapper, so
 * a cloned call maps errors the same way.
 */
package app.api

import com.mfccgroup.android.httpclient.adapter.API
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiCall(private val delegate: Call<API<*>>, val scope: ErrorMapper) : Call<API<*>> {

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun enqueue(callback: Callback<API<*>>) {
        val apiCall = this
        delegate.enqueue(ApiCallCallback(callback, apiCall))
    }

    override fun clone(): Call<API<*>> {
        return ApiCall(delegate.clone(), scope)
    }

    override fun execute(): Response<API<*>> {
        return delegate.execute()
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    @Throws(ApiHttpException::class)
    private fun checkResponse(response: Response<API<*>>, call: Call<API<*>>): Response<API<*>> {
        val rq = response.body()
        // A null body, which Retrofit gives for non-2xx responses, becomes an exception that
        // ApiCallCallback maps through scope.
        if (rq == null) {
            throw ApiHttpException(call, response)
        } else {
            return response
        }
    }

    companion object {
        fun handleResponse(apiCall: ApiCall, response: Response<API<*>>, call: Call<API<*>>): Response<API<*>> {
            return apiCall.checkResponse(response, call)
        }
    }

}
