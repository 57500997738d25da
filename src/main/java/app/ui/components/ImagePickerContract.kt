package app.ui.components

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Media picker that narrows the selectable files to the MIME types set through [setMimeTypes].
 */
class ImagePickerContract : ActivityResultContracts.PickVisualMedia() {
    override fun createIntent(
        context: Context,
        input: PickVisualMediaRequest,
    ): Intent {
        val intent = super.createIntent(context, input)
        val mimeTypes = selectedMimeTypes

        val isSupportedAction =
            intent.action == MediaStore.ACTION_PICK_IMAGES ||
                intent.action == Intent.ACTION_OPEN_DOCUMENT

        // The MIME extra is added only to photo picker and open document intents; other intents
        // keep the type set by super.
        if (mimeTypes.isNotEmpty() && isSupportedAction) {
            // The wildcard base type lets EXTRA_MIME_TYPES alone decide what can be chosen.
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }

        return intent
    }

    companion object {
        /**
         * One list is shared by every launcher, so each setMimeTypes call overwrites the filter
         * for all of them.
         */
        private val selectedMimeTypes = mutableListOf<String>()

        // Replaces the MIME types used by the next launch; null or empty means no restriction.
        fun setMimeTypes(list: List<String>?): PickVisualMediaRequest {
            selectedMimeTypes.clear()
            list?.let { selectedMimeTypes.addAll(it) }
            return PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        }
    }
}
