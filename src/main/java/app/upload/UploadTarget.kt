package app.upload

import android.net.Uri
import com.alibaba.sdk.android.oss.model.ObjectMetadata

/** Where uploads go: a file from a Uri, or a local file by its path, stored under a key. */
interface UploadTarget {
    suspend fun uploadFile(
        checkCrc: Boolean,
        uri: Uri,
        path: String,
        builder: (ObjectMetadata.() -> Unit),
        progress: (current: Long, total: Long) -> Unit
    )

    suspend fun uploadData(
        checkCrc: Boolean,
        data: String,
        path: String,
        builder: (ObjectMetadata.() -> Unit),
        progressCallback: (current: Long, total: Long) -> Unit
    )
}
