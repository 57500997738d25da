/*
 * Adds a ResponseListener at three levels: factory, adapter and call. The wrapped factory returns
 * wrapped adapters. Each wrapped adapter puts a ListeningCall under the original adapter before
 * adapting, so a wrapper such as ApiCall sits on top and the listener sees raw responses first.
 */
package app.api

import app.listener.ResponseListener
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

object ListenerSupport {

    fun <T> wrapCall(call: Call<T>, listener: ResponseListener): Call<T> {
        return newListeningCall(call, listener)
    }

    fun <R, T> wrapAdapter(adapter: CallAdapter<R, T>, listener: ResponseListener): CallAdapter<R, T> {
        return newListeningAdapter(adapter, listener)
    }

    fun <T> newListeningCall(call: Call<T>, listener: ResponseListener): Call<T> {
        return ListeningCall(call, listener)
    }

    fun wrapFactory(factory: CallAdapter.Factory, listener: ResponseListener): CallAdapter.Factory {
        return ListenerCallAdapterFactory(factory, listener)
    }

    fun <R, T> newListeningAdapter(adapter: CallAdapter<R, T>, listener: ResponseListener): CallAdapter<R, T> {
        return object : CallAdapter<R, T> {
            override fun responseType(): Type {
                return adapter.responseType()
            }

            override fun adapt(call: Call<R>): T {
                return adapter.adapt(wrapCall(call, listener))
            }
        }
    }
}
