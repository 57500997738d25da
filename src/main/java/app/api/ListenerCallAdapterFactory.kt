/*
 * Decorates another factory: an adapter it yields is wrapped so its calls report responses to the
 * listener, and a null from origin is passed on so Retrofit keeps searching.
 */
package app.api

import app.listener.ResponseListener
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ListenerCallAdapterFactory(private val origin: CallAdapter.Factory, private val listener: ResponseListener) :
    CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        return origin.get(returnType, annotations, retrofit)?.let {
            ListenerSupport.wrapAdapter(it, listener)
        }
    }
}
