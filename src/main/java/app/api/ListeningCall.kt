/*
 * Call decorator that changes only enqueue, routing the result through ListeningCallback and
 * passing itself as the call whose request the listener gets. A synchronous execute returns the
 * delegate's response without notifying the listener.
 */
package app.api

import app.listener.ResponseListener
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListeningCall<T>(private val delegate: Call<T>, private val listener: ResponseListener) : Call<T> {

    override fun cancel() {
        delegate.cancel()
    }

    override fun clone(): Call<T> {
        // The clone keeps the listener, so retried calls are still observed.
        return ListeningCall(delegate.clone(), listener)
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun enqueue(callback: Callback<T>) {
        delegate.enqueue(ListeningCallback(callback, listener, this))
    }

    override fun execute(): Response<T> {
        return delegate.execute()
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }
}
