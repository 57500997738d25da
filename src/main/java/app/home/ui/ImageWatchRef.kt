/*
 * Forwards each image history entry to the bound view model's polling call, so it can be passed as
 * a plain function value.
 */
package app.home.ui

import com.fennovia.data.model.ImageHistoryBean

/**
 * Method reference: HistoryViewModel::pollImageStatus
 */
private class ImageWatchRef(
    private val viewModel: HistoryViewModel
) : (ImageHistoryBean) -> Unit {
    override fun invoke(p1: ImageHistoryBean) {
        viewModel.pollImageStatus(p1)
    }
}
