/*
 * Uploads local image files at the same time and then files a support question that carries the
 * uploaded files' details. Each upload runs inside RetryHelper.retry(3) and yields a map of
 * file_url and file_name. coroutineScope returns only after every async upload has finished, so
 * all results are ready before addSupportQuestion is called.
 */
package app.account.data

import javax.inject.Inject
import app.error.AppErrors
import app.membership.client.ApiClient
import app.membership.client.RetryHelper
import com.alibaba.fastjson.JSON
import java.io.File
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ImageUploader @Inject constructor(private val client: ApiClient) {

    private val service = client.accountApi
    private val channel = client.clientId

    @OptIn(ExperimentalCoroutinesApi::class)
    internal suspend fun uploadFiles(
            serverId: String,
            roleId: String,
            description: String,
            images: List<String>?,
            email: String,
            category: String
    ) = coroutineScope {
        // Images upload concurrently. A null list skips uploading and sends an empty value instead of a URL
        // list.
        images?.map { path ->
            async {
                RetryHelper.retry(3) {
                    val file = File(path)
                    val body = MultipartBody.Part.createFormData(
                            "file", file.name,
                            file.asRequestBody("multipart/form-data".toMediaType())
                    )
                    val sign = MultipartBody.Part.createFormData(
                            "sign", "YOUR_UPLOAD_SIGN"
                    )
                    val api = service.uploadFile(body, sign)
                    (api.data?.location?.takeUnless { it.isEmpty() })?.let {
                        mapOf("file_url" to api.data.location, "file_name" to file.name)
                    } ?: throw AppErrors.missingLocation
                }
            }
        }
    }.let { tasks ->
        // The scope only returns once every upload has finished, so each result is ready.
        val urls = tasks?.map { it.getCompleted() }
        // The channel gets a "p" prefix. An empty image list is sent as "[]", while a null list is
        // sent as an empty string.
        service.addSupportQuestion(
                "p$channel",
                serverId, roleId, description,
                urls?.let(JSON::toJSONString).orEmpty(), email, category
        )
    }

}
