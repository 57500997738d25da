/*
 * Backs the review screen. One call forwards a start dispatch to the injected HomeViewModel. The
 * other call submits a rating in a coroutine and reports the result on a shared flow of
 * ReviewEvent.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.product.ConfigRefresher
import app.billing.product.HomeViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ReviewViewModel @Inject constructor(
    private val initTaskQueueSingleton: HomeViewModel,
    private val reviewUseCase: ConfigRefresher,
    private val application: Application,
) : ViewModel() {

    /**
     * Has no replay and no buffer, so emit suspends until every current collector takes the event.
     * An event emitted while nothing is collecting is lost.
     */
    private val ratingEvents = MutableSharedFlow<ReviewEvent>()
    val ratingFlow = ratingEvents.asSharedFlow()

    fun triggerInitTasks() {
        initTaskQueueSingleton.dispatchStart()
    }

    fun submitRating(rating: Int) {
        // Runs in viewModelScope, so a submission still in progress is cancelled when the view
        // model is cleared.
        viewModelScope.launch {
            SubmitRatingJob(rating, reviewUseCase, ratingEvents).invokeAsync()
        }
    }
}
