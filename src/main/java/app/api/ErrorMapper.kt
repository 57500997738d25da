package app.api

import com.mfccgroup.android.httpclient.adapter.API

/**
 * Turns a failed call into an API result, so callers see every outcome as an envelope.
 */
interface ErrorMapper {
    fun toApiError(error: Throwable): API<*>
}
