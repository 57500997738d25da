/*
 * Builds failed API results by delegating to ApiFactory.error unchanged.
 */
package app.api

import com.mfccgroup.android.httpclient.adapter.API

object ApiResults {
    fun <T> failure(code: Int, data: T?, msg: String?): API<T> = ApiFactory.error(code, data, msg)
}
