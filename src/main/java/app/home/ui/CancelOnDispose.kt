/*
 * Ties a coroutine job to a DisposableEffect, so leaving composition cancels that job.
 */
package app.home.ui

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.Job

    private class CancelOnDispose(
        private val job: Job
    ) : DisposableEffectResult {
        override fun dispose() {
            job.cancel()
        }
    }
