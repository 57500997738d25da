package app.listener

import okhttp3.Request

/**
 * Told of every response body a client's calls receive (null when there is none).
 */
interface ResponseListener {
    fun onResponse(request: Request, response: Any?)
}
