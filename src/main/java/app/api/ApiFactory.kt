package app.api

import com.mfccgroup.android.httpclient.adapter.API

/**
 * Failed results made on this side, with a local code, for steps that stop before or between
 * server calls.
 */
object ApiFactory {
    fun <T> error(code: Int, data: T?, msg: String?): API<T> = API(code, data, msg)
}
