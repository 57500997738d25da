/*
 * Forwards each video history entry it receives to the bound view model, so it can stand in as an
 * ordinary callback.
 */
package app.home.ui

import com.fennovia.data.model.VideoHistoryBean

/**
 * Method reference: HistoryViewModel::pollVideoStatus
 */
private class VideoWatchRef(
    private val viewModel: HistoryViewModel
) : (VideoHistoryBean) -> Unit {
    override fun invoke(p1: VideoHistoryBean) {
        viewModel.pollVideoStatus(p1)
    }
}
