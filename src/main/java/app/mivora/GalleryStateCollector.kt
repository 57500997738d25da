/*
 * Turns each save result from the view model's event flow into the next step. A success hands both
 * saved URIs and the currently selected template to the video callback, and does nothing if no
 * template is selected. Any other result shows an error toast.
 */
package app.mivora

import androidx.compose.runtime.MutableState
import app.avatar2.SaveResult
import app.ui.components.showToast
import com.fennovia.data.model.VideoTemplateBean

internal class GalleryStateCollector(
    private val item: MutableState<VideoTemplateBean?>,
    private val onTemplateToVideo: (String, String?, VideoTemplateBean) -> Unit
) {
    fun handleResult(result: SaveResult) {
        if (result is SaveResult.Success) {
            val template = item.value
            if (template != null) {
                onTemplateToVideo(result.savedUri, result.savedUri2, template)
            }
        } else {
            showToast("Save Bitmap file error")
        }
    }
}
