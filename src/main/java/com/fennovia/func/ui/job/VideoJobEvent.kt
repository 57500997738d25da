/*
 * Closed set of video job events: success carrying its preview route, a start tagged with its
 * AIJobType, and out of points.
 */
package com.fennovia.func.ui.job

import com.fennovia.data.repository.AIJobType
import com.fennovia.func.nav.VideoPreviewRoute

sealed interface VideoJobEvent {
    data class VideoSuccess(val previewRoute: VideoPreviewRoute) : VideoJobEvent

    data class VideoJobStart(val aiJobType: AIJobType) : VideoJobEvent

    data object OutOfPoints : VideoJobEvent
}
