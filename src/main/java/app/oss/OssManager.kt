package app.oss

import android.net.Uri
import app.upload.UploadTarget
import com.alibaba.sdk.android.oss.model.ObjectMetadata

/** The app's OSS uploads go through the uploader registered last. Every upload checks CRC64. */
object OssManager {

    @Volatile
    private var target: UploadTarget? = null

    fun register(uploader: UploadTarget) {
        target = uploader
    }

    private fun target() = checkNotNull(target) { "No OSS uploader registered" }

    suspend fun uploadFileOrThrow(
        uri: Uri,
        key: String,
        uploadMetaDataBlock: (ObjectMetadata) -> Unit = {},
        progressListener: (Long, Long) -> Unit = { _, _ -> },
    ) = target().uploadFile(true, uri, key, uploadMetaDataBlock, progressListener)

    /** Uploads the file at [filePath] as it is: this client sends files uncompressed, whatever [isWithoutCompression] says. */
    suspend fun uploadData(
        isWithoutCompression: Boolean,
        filePath: String,
        key: String,
        uploadMetaDataBlock: (ObjectMetadata) -> Unit = {},
        progressListener: (Long, Long) -> Unit = { _, _ -> },
    ) = target().uploadData(true, filePath, key, uploadMetaDataBlock, progressListener)
}
