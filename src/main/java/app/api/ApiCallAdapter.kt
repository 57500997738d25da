/*
 * Adapter returned by ApiCallAdapterFactory for API return types; it reports the API type as the
 * body type and wraps each call in an ApiCall.
 */
package app.api

import com.mfccgroup.android.httpclient.adapter.API
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class ApiCallAdapter(private val apiType: Type, private val scope: ErrorMapper) : CallAdapter<API<*>, Call<API<*>>> {

    override fun responseType(): Type {
        return apiType
    }

    override fun adapt(call: Call<API<*>>): Call<API<*>> {
        return ApiCall(call, scope)
    }
}
