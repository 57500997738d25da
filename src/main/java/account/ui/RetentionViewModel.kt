/*
 * Decides whether to show a retention offer by comparing one stored timestamp from CachedDataStore
 * with the current clock. checkIsNeedShow reads the store's first value, chooses Show or Skip,
 * logs an analytics event whenever it shows, and emits the result on closeEvent. On a first show,
 * or a show on a new day, it stores the current time one second after emitting, which starts the
 * window later same-day checks use.
 */
package account.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import com.fennovia.data.datestore.CachedDataStore

import app.analytics.AnalyticsTracker

import logging.LogUtils

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import java.util.Calendar

@HiltViewModel
class RetentionViewModel @Inject constructor(private val cachedDataStore: CachedDataStore) : ViewModel() {
    private val mutableEvents = MutableSharedFlow<Any>()
    val closeEvent: SharedFlow<Any> = mutableEvents.asSharedFlow()
    /**
     * Holds 0L until the store emits; checkIsNeedShow below waits for the store's first value instead.
     */
    val timestampState =
        cachedDataStore.longFlow.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            0L,
        )

    // Shows the retention offer when it was never shown, was last shown on another day,
    // or was shown within the last ten minutes.
    fun checkIsNeedShow() {
        viewModelScope.launch {
            // The let lambda ends in an if/else of Unit-returning emits, so the run block executes
            // only when the stored value is null, meaning no timestamp was saved yet.
            cachedDataStore.longFlow.first()?.let { dataTime ->
                if (!isSameDay(dataTime)) {
                    LogUtils.tag("LitVideoLog").d("不是今天直接展示")
                    AnalyticsTracker.logEvent("Buy", "RetentionActivities")
                    // Zeroes the stored time before emitting; if the coroutine is cancelled during
                    // the delay, 0 stays stored and a later check sees a 1970 date, another day,
                    // and shows again.
                    cachedDataStore.saveLongValue(0)
                    mutableEvents.emit(RetentionEvent.Show)
                    delay(1000)
                    cachedDataStore.saveLongValue(System.currentTimeMillis())
                } else if (isWithinTenMinutes(dataTime)) {
                    LogUtils.tag("LitVideoLog").d("没有超过10分钟展示")
                    AnalyticsTracker.logEvent("Buy", "RetentionActivities")
                    mutableEvents.emit(RetentionEvent.Show)
                } else {
                    mutableEvents.emit(RetentionEvent.Skip)
                }
            } ?: run {
                LogUtils.tag("LitVideoLog").d("没展示过直接展示")
                AnalyticsTracker.logEvent("Buy", "RetentionActivities")
                mutableEvents.emit(RetentionEvent.Show)
                delay(1000)
                cachedDataStore.saveLongValue(System.currentTimeMillis())
            }
        }
    }

    private fun isWithinTenMinutes(timestamp: Long): Boolean {
        val timeNow = System.currentTimeMillis()
        val timeDiff = timeNow - timestamp
        // Example: a time stored 5 minutes ago gives 300000 ms, within 600000 (ten minutes), so
        // Show; a future timestamp gives a negative difference and also counts.
        return timeDiff <= 600000
    }

    /**
     * Compares year and day-of-year in the default Calendar time zone, so 23:59 and 00:01 the next
     * morning count as different days.
     */
    private fun isSameDay(timestamp: Long): Boolean {
        val calendarNow = Calendar.getInstance()
        val calendarItem = Calendar.getInstance().apply { timeInMillis = timestamp }

        return calendarNow.get(Calendar.YEAR) == calendarItem.get(Calendar.YEAR) &&
            calendarNow.get(Calendar.DAY_OF_YEAR) == calendarItem.get(Calendar.DAY_OF_YEAR)
    }
}

/** Whether the retention offer is shown when the product page is left. */
sealed interface RetentionEvent {
    data object Show : RetentionEvent
    data object Skip : RetentionEvent
}
