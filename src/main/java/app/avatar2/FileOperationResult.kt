/*
 * Either a success, isImg and recordId triple, or a nullable saved Uri.
 */
package app.avatar2

import android.net.Uri

sealed interface FileOperationResult {
    data class DeleteResult(val isSuccess: Boolean, val isImg: Boolean, val recordId: Long) :
        FileOperationResult

    data class SaveResult(val uri: Uri?) : FileOperationResult
}
