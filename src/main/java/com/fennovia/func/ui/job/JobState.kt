/*
 * Closed set of job states: argument-free loading, points and error objects, plus NetError with an
 * optional message and NFSW holding a video URL.
 */
package com.fennovia.func.ui.job

sealed interface JobState {

    data object Init : JobState

    data object CountDownLoading : JobState

    data object UploadLoading : JobState

    data object PollingLoading : JobState

    data object OutOfPoints : JobState

    data object LocalError : JobState

    data object OssError : JobState

    data class NetError(val msg: String?) : JobState

    data class NFSW(val videoUrl: String) : JobState
}
