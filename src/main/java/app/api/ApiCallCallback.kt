/*
 * Turns every outcome of an ApiCall into onResponse on the caller's callback. Failures and
 * null-body responses become successful Responses carrying the API value from ErrorMapper, so this
 * class never calls the wrapped callback's onFailure.
 */
package app.api

import com.mfccgroup.android.httpclient.adapter.API
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiCallCallback(private val callback: Callback<API<*>>, private val apiCall: ApiCall) : Callback<API<*>> {

    override fun onFailure(call: Call<API<*>>, t: Throwable) {
        // 原有的 error
        this.callback.onResponse(this.apiCall, Response.success(this.apiCall.scope.toApiError(t)))
    }

    override fun onResponse(call: Call<API<*>>, respon: Response<API<*>>) {
        val checked: Response<API<*>> = try {
            checkCall(call, respon)
        } catch (e: Exception) {
            val mapper = this.apiCall.scope.toApiError(e)
            this.callback.onResponse(this.apiCall, Response.success(mapper))
            return
        }
        this.callback.onResponse(this.apiCall, checked)
    }

    private fun checkCall(call: Call<API<*>>, respon: Response<API<*>>): Response<API<*>> {
        return ApiCall.handleResponse(apiCall, respon, call)
    }

}
