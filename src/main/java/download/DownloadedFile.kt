package download

import okhttp3.MediaType
import okhttp3.ResponseBody

/**
 * A streamed download: the open body, which the holder reads and closes.
 */
class DownloadedFile(val body: ResponseBody) {
    val contentType: MediaType? get() = body.contentType()
    val contentLength: Long get() = body.contentLength()
}
