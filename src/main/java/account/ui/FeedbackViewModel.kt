/*
 * Gathers a feedback text, chosen images and the current log file, and uploads them through
 * ImageUploader. sendFeedback first copies each content Uri to a private file on the IO
 * dispatcher. It then adds member, guest, device and version lines to the text, and pauses
 * LogManager during the upload. Afterwards it deletes the copies and emits whether the reply
 * carried code 1. isLoading reads Compose state, so the UI redraws when setLoading changes it.
 */
package account.ui

import android.app.Application
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import app.account.data.ImageUploader
import app.account.data.MembershipClient
import app.device.DeviceIdProvider
import app.logging.LogManager
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val cbsRepository: ImageUploader,
    private val accountRepository: AccountRepository,
    private val guestRepository: MembershipClient,
    private val application: Application,
) : ViewModel() {
    val userFlow = accountRepository.userFlow

    private val _isLoading = mutableStateOf(false)
    val isLoading: Boolean get() = _isLoading.value

    private val events = MutableSharedFlow<Boolean>()
    val eventFlow = events.asSharedFlow()

    /**
     * Gives an empty string when versionName is null or the package lookup throws.
     */
    private fun getVersionName(): String {
        return try {
            val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns null if the resolver gives no stream or copying throws IOException; other exceptions
     * are not caught here.
     */
    private fun copyUriToFile(uri: Uri): File? {
        return try {
            application.contentResolver.openInputStream(uri)?.use { inputStream ->
                val fileName = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
                    ?: UUID.randomUUID().toString()
                // A name with no dot gets an extension from the Uri's MIME type, for example
                // "photo" with "image/jpeg" becomes "photo.jpg". A name that already has a dot is
                // kept as it is.
                val finalName = if (!fileName.contains(".")) {
                    val mimeType = application.contentResolver.getType(uri)
                    // When the resolver reports no MIME type or a blank one, the extension falls
                    // back to png.
                    val extension = if (mimeType != null && mimeType.isNotBlank()) {
                        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    } else {
                        "png"
                    }
                    "$fileName.$extension"
                } else {
                    fileName
                }
                // Each copy keeps its name in a folder of its own under filesDir, so equal names
                // overwrite neither each other nor the app's files.
                val tempFile = File(File(application.filesDir, UUID.randomUUID().toString()).apply { mkdirs() }, finalName)
                tempFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
                tempFile
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun setLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    fun sendFeedback(
        type: String,
        email: String,
        context: String,
        files: List<Uri?>,
    ) {
        viewModelScope.launch {
            setLoading(true)
            // The copies run at the same time, and awaitAll keeps them in the order of files. Null
            // Uris and failed copies become null and are dropped by filterNotNull.
            val localPaths = files.map { uri ->
                async(Dispatchers.IO) {
                    val file = uri?.let { copyUriToFile(it) }
                    file?.absolutePath
                }
            }.awaitAll().filterNotNull()
            // The log path is read before logging is paused; a null or blank path means no log
            // file is attached.
            val strStore = LogManager.getLogFilePath()
            // Logging stays paused while the text is built and uploaded, and the finally block
            // resumes it even if that work throws.
            LogManager.setPaused(true)
            val response = try {
                // The layout is the user's text, four carriage returns, a dashed line, then one
                // line each for MemberID, GuestID, DeviceID and AppVersion. A missing user or
                // guest record prints as "null".
                val strContent = context + "\r" + "\r" + "\r" + "\r" +
                        "-----------------------------------------------------------------------------" + "\n" +
                        "MemberID:" + userFlow.first()?.memberID + "\n" +
                        "GuestID:" + guestRepository.store.first()?.tourists_code + "\n" +
                        "DeviceID:" + DeviceIdProvider.getDeviceId(application) + "\n" +
                        "AppVersion:" + getVersionName()
                val submitFiles = if (!strStore.isNullOrBlank()) {
                    localPaths + strStore
                } else {
                    localPaths
                }
                // Any exception from the upload becomes a null response, which later counts as
                // failure.
                runCatching {
                    cbsRepository.uploadFiles(
                        email, type, strContent, submitFiles,
                        "LitVideo Android", "feedback"
                    )
                }.getOrNull()
            } finally {
                LogManager.setPaused(false)
            }
            //删除缓存图片
            runCatching {
                // Only the copied images and their folders are deleted; the log file stays.
                localPaths.forEach { path -> File(path).parentFile?.deleteRecursively() }
            }
            setLoading(false)
            // Emits true only for a non-null response with code 1; anything else emits false.
            events.emit(response != null && response.code == 1)
        }
    }

}
