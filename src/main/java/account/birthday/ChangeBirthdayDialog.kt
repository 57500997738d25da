/*
 * Bottom-sheet dialog for picking a birthday with a wheel date picker and saving it as yyyy-MM-dd.
 * ChangeBirthdayDialog parses the ViewModel's birthday string into an initial LocalDate and keeps
 * the latest picker selection in remembered state. It passes both to BirthdayContent. On confirm,
 * submitBirthday prefers the selection over the initial date, and onDateSelected closes the dialog
 * and formats the date for BirthdayViewModel.updateBirthday.
 */
package account.birthday

import account.R
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.BottomSheetDialog2 as animBottomDialog
import common.R as CommonR
import datepicker.DatePicker
import datepicker.DatePickerIndicator
import datepicker.DateSelection
import datepicker.TraceScope
import java.time.LocalDate
import ui.theme.LocalAppColors
import ui.theme.appFontFamily
import ui.theme.bodyTextStyle

/**
 * Reads the current picker selection; null means the picker has not reported a pick yet.
 */
fun getSelection(selection: MutableState<DateSelection?>): DateSelection? {
    return selection.value
}
/**
 * Writing the MutableState makes composables that read it recompose with the new selection.
 */
private fun setSelection(selection: MutableState<DateSelection?>, value: DateSelection?) {
    selection.value = value
}
/**
 * Stateless sheet body: the caller owns the date and the selection. This function only reports
 * picks through onSelect and confirmations through onConfirm.
 */
@Composable
fun BirthdayContent(date:LocalDate, selection: DateSelection?, onSelect: (DateSelection) -> Unit, onBack: () -> Unit, onConfirm:(LocalDate)->Unit) {
    val colors = LocalAppColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            .background(colors.background)
            .navigationBarsPadding(),
    ) {
        // 顶部操作栏：左边取消，右边确认
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .clickable(onClick = onBack)
                    .padding(horizontal = 22.dp)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(R.string.cancel), color = colors.textSecondary, style = bodyTextStyle)
            }
            Box(
                Modifier
                    .clickable {
                        // Uses the selection passed in at the latest recomposition, because the
                        // lambda is recreated with each composition.
                        submitBirthday(selection, onConfirm, date)
                    }
                    .padding(horizontal = 22.dp)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                Text(stringResource(CommonR.string.confirm), color = colors.primary, style = bodyTextStyle)
            }
        }
        HorizontalDivider(color = colors.background)

        // Remembered so the picker range stays fixed across recompositions. The start is today
        // minus 100 years and is recomputed only if today changes.
        val today = remember { LocalDate.now() }
        val start = remember(today) { today.minusYears(100) /* 100年前 */ }
        // Rebuilt on every recomposition, but from the two remembered ends, so the range itself
        // does not change.
        val range = TraceScope(start, today)
        // The initial date is the parsed birthday clamped to today, so it never lies past the
        // range end. It can lie before the start if the birthday is more than 100 years old.
        DatePicker(
            range,
            Modifier
                .fillMaxWidth()
                .height(212.dp),
            date,
            DpSize(331.dp, 180.dp),
            5,
            TextStyle(
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontFamily = appFontFamily,
                lineHeight = 24.sp
            ),
            colors.textPrimary,
            DatePickerIndicator.style(
                shape = RoundedCornerShape(4.dp),
                color = colors.primary,
                border = null
            ),
            onSelect
        )
    }
}

/**
 * Calls onConfirm exactly once per click, with either the picked date or the initial date.
 */
private fun submitBirthday(
    selection: DateSelection?,
    onConfirm: (LocalDate) -> Unit,
    date: LocalDate
) {
    // 没有滚动选择过就使用初始日期
    if (selection == null) {
        onConfirm(date)
    } else {
        onConfirm(selection.date)
    }
}

/**
 * 修改生日对话框
 */
@Composable
fun ChangeBirthdayDialog(show: Boolean, onBack: () -> Unit, viewModel: BirthdayViewModel = hiltViewModel()) {
    val birthdayText by viewModel.birthdayState.collectAsState()
    // 解析 yyyy-MM-dd，解析失败或晚于今天时使用今天
    val date = remember(birthdayText) {
        // An empty string or one with fewer than three parts throws IndexOutOfBoundsException, and
        // a non-numeric part throws NumberFormatException. LocalDate.of throws for an impossible
        // day. In each case the empty catch keeps today. Any parts after the third are ignored.
        var date = LocalDate.now()
        try {
            birthdayText.split("-").apply {
                val localDate = LocalDate.of(this[0].toInt(), this[1].toInt(), this[2].toInt())
                date = if (localDate > date) {
                    date
                } else {
                    localDate
                }
            }
        } catch (e: Exception) {
        }
        date
    }
    // Not keyed, so the selection survives birthday updates while this composable stays in
    // composition. It stays null until the picker reports a pick.
    val selection = remember { mutableStateOf<DateSelection?>(null) }
    animBottomDialog(show, onDismiss = onBack) {
        BirthdayContent(
            date = date,
            selection = getSelection(selection),
            onSelect = { setSelection(selection, it) },// 选择日期就先保存下来
            onBack = onBack,
            onConfirm = {
                onDateSelected(onBack, viewModel, it)
            }
        )
    }
}

fun onDateSelected(
    onBack: () -> Unit,
    viewModel: BirthdayViewModel,
    it: LocalDate
) {
    // Dismisses first. The save is launched in viewModelScope, so it continues after the dialog
    // closes.
    onBack()
    // 选择完日期后，更新生日
    viewModel.updateBirthday(
        "%d-%02d-%02d".format(
            it.year,
            it.monthValue,
            it.dayOfMonth
        )
    )
}
