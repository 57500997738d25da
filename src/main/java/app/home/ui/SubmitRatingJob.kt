/*
 * Handles one rating. Ratings above 3, such as 4 or 5, refresh the config first. Every rating is
 * then emitted as Rated.
 */
package app.home.ui

import app.billing.product.ConfigRefresher
import kotlinx.coroutines.flow.MutableSharedFlow

internal class SubmitRatingJob(
        private val rating: Int,
        private val reviewUseCase: ConfigRefresher,
        private val ratingEvents: MutableSharedFlow<ReviewEvent>,
    ) {
        suspend fun invokeAsync() {
            if (rating > 3) {
                reviewUseCase.refreshConfig()
            }
            // Runs only after refreshConfig returns, and if that call throws, no event is emitted.
            ratingEvents.emit(ReviewEvent.Rated(rating))
        }
    }
