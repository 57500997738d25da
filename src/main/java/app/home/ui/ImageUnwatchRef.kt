/*
 * Forwards each image history entry it receives to the bound view model, so it can be passed as an
 * ordinary callback.
 */
package app.home.ui

import com.fennovia.data.model.ImageHistoryBean

/**
 * Method reference: HistoryViewModel::cancelImagePolling
 */
private class ImageUnwatchRef(
    private val viewModel: HistoryViewModel
) : (ImageHistoryBean) -> Unit {
    override fun invoke(p1: ImageHistoryBean) {
        viewModel.cancelImagePolling(p1)
    }
}
