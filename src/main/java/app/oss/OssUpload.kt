/*
 * Wraps the SDK's asynchronous put in a suspending call that resumes from the SDK callback. It can
 * also compare CRC64 values after success, and it cancels the task when the coroutine is
 * cancelled.
 */
package app.oss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun OSS.putObject(redirectRequest: PutObjectRequest, checkCrc: Boolean) =
    suspendCancellableCoroutine { continuation ->
        redirectRequest.setCRC64(OSSRequest.CRC64Config.YES)
        val putObjectCallback = object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

            override fun onSuccess(
                request: PutObjectRequest,
                result: PutObjectResult
            ) {
                if (checkCrc) {
                    // Starts from the SDK's server CRC. A matching header, matched
                    // case-insensitively, overrides it when it parses as a Long; a value that does
                    // not parse, such as one above Long.MAX_VALUE, keeps the SDK value.
                    var serverCrc: Long? = result.serverCRC
                    // Any failure while scanning headers is swallowed, leaving serverCrc at its
                    // last value.
                    try {
                        for ((key, value) in result.responseHeader) {
                            if (key.uppercase(Locale.ROOT) == "X-Oss-Hash-Crc64ecma".uppercase(
                                    Locale.ROOT
                                )
                            ) {
                                serverCrc = if (value != null) {
                                    value.toLongOrNull() ?: result.serverCRC
                                } else {
                                    result.serverCRC
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // ignored
                    }
                    // A mismatch fails with IllegalStateException, which the uploader's retry loop
                    // does not catch.
                    if (result.clientCRC == serverCrc) {
                        continuation.resume(Unit)
                    } else {
                        continuation.resumeWithException(IllegalStateException("CRC验证失败"))
                    }
                } else {
                    continuation.resume(Unit)
                }
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // The client error is preferred, then the service error; the IllegalStateException
                // fallback is not retried by the uploader.
                continuation.resumeWithException(
                    clientExcepion ?: serviceException ?: IllegalStateException("异常为空")
                )
            }

        }
        val task = asyncPutObject(redirectRequest, putObjectCallback)
        // Cancelling the coroutine cancels the SDK task.
        continuation.invokeOnCancellation { task.cancel() }
    }
