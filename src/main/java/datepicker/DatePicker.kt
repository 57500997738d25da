/*
 * Shows a date as three wheels (year, month and day) and keeps the current date in Compose state.
 * When a wheel stops, the new date is built from that wheel's value and the other two fields of
 * the current date. withDay then fits the day into that month, and clamp pulls the result into the
 * range. The date is stored and reported through onSelect. TraceScope carries the range in,
 * DateSelection carries the result out, and DatePickerIndicator builds the look of the selector.
 */
package datepicker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import java.time.LocalDate
import wheelpicker.SelectorProperties
import wheelpicker.WheelPickerDefaults
import wheelpicker.WheelTextPicker

/**
 * The dates a DatePicker offers, both ends included.
 */
class TraceScope(val start: LocalDate, val end: LocalDate)

/**
 * A date picked on the wheels.
 */
class DateSelection(val date: LocalDate)

/**
 * Builds the selector look for the wheels: the given shape and border, with the colour at 20%
 * alpha.
 */
object DatePickerIndicator {
    fun style(shape: Shape, color: Color, border: BorderStroke?): SelectorProperties =
        WheelPickerDefaults.selectorProperties(true, shape, color.copy(alpha = 0.2f), border)
}

/**
 * Year, month and day wheels over range; a day past the end of the month or of the range is
 * clamped before onSelect gets it.
 */
@Composable
fun DatePicker(
    range: TraceScope,
    modifier: Modifier,
    startDate: LocalDate,
    size: DpSize,
    rowCount: Int,
    textStyle: TextStyle,
    textColor: Color,
    indicator: SelectorProperties,
    onSelect: (DateSelection) -> Unit,
) {
    // Keyed on nothing, so only the first startDate counts; with a range ending 2025-12-31, a
    // startDate of 2030-01-01 starts at 2025-12-31.
    var date by remember { mutableStateOf(clamp(startDate, range)) }
    // Rebuilt only when a different range instance is passed. A range from 2020 to 2025 gives six
    // entries, and index 0 is 2020.
    val years = remember(range) { (range.start.year..range.end.year).toList() }
    // Each of the three wheels gets a third of the width and the full height.
    val wheel = DpSize(size.width / 3, size.height)
    // The single path for every wheel: it clamps, stores the date and reports it, so onSelect
    // never sees a date outside the range.
    fun pick(next: LocalDate) {
        date = clamp(next, range)
        onSelect(DateSelection(date))
    }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // date is always clamped into the range, so its year is in years and indexOf finds it. If
        // the wheel moves from 2024-02-29 to 2023, withDay gives 2023-02-28.
        WheelTextPicker(
            startIndex = years.indexOf(date.year),
            size = wheel,
            texts = years.map { it.toString() },
            rowCount = rowCount,
            style = textStyle,
            color = textColor,
            selectorProperties = indicator,
            onScrollFinished = { i -> pick(withDay(years[i], date.monthValue, date.dayOfMonth)); i },
        )
        // Index i is month i + 1, and the day is kept if the month has it: 2023-01-31 moved to
        // index 3 becomes 2023-04-30.
        WheelTextPicker(
            startIndex = date.monthValue - 1,
            size = wheel,
            texts = (1..12).map { it.toString() },
            rowCount = rowCount,
            style = textStyle,
            color = textColor,
            selectorProperties = indicator,
            onScrollFinished = { i -> pick(withDay(date.year, i + 1, date.dayOfMonth)); i },
        )
        // This wheel always lists 31 days, whatever the month, so a picked day can be larger than
        // the month allows; withDay cuts it down to the month's last day.
        WheelTextPicker(
            startIndex = date.dayOfMonth - 1,
            size = wheel,
            texts = (1..31).map { it.toString() },
            rowCount = rowCount,
            style = textStyle,
            color = textColor,
            selectorProperties = indicator,
            onScrollFinished = { i -> pick(withDay(date.year, date.monthValue, i + 1)); i },
        )
    }
}

/**
 * Starts from the first of the month to get the month's length, then caps the day: (2023, 2, 31)
 * gives 2023-02-28.
 */
private fun withDay(year: Int, month: Int, day: Int): LocalDate {
    val first = LocalDate.of(year, month, 1)
    return first.withDayOfMonth(day.coerceAtMost(first.lengthOfMonth()))
}

/**
 * With a range from 2020-01-01 to 2025-12-31, 2019-06-10 becomes 2020-01-01, while 2022-03-05 is
 * returned as it is.
 */
private fun clamp(date: LocalDate, range: TraceScope): LocalDate = when {
    date.isBefore(range.start) -> range.start
    date.isAfter(range.end) -> range.end
    else -> date
}
