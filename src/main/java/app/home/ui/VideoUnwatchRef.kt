/*
 * Forwards each video history entry to the bound view model, so it can be passed wherever a plain
 * callback is expected.
 */
package app.home.ui

import com.fennovia.data.model.VideoHistoryBean

/**
 * Method reference: HistoryViewModel::cancelVideoPolling
 */
private class VideoUnwatchRef(
    private val viewModel: HistoryViewModel
) : (VideoHistoryBean) -> Unit {
    override fun invoke(p1: VideoHistoryBean) {
        viewModel.cancelVideoPolling(p1)
    }
}
