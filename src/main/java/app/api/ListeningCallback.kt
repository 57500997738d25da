/*
 * Reports each response's request and body to the listener, then forwards the unchanged result;
 * failures go straight to the callback and never reach the listener.
 */
package app.api

import app.listener.ResponseListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListeningCallback<T>(
    private val callback: Callback<T>,
    private val listener: ResponseListener,
    private val listeningCall: ListeningCall<T>,
) : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.onFailure(call, t)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Listener failures are ignored so the original callback always runs
        runCatching {
            // The request comes from the ListeningCall, which forwards to its delegate.
            val request = listeningCall.request()
            listener.onResponse(request, response.body())
        }
        callback.onResponse(call, response)
    }
}
