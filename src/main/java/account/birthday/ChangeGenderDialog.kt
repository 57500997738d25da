/*
 * Shows a bottom sheet with three gender rows, separated by dividers. Tapping a row closes the
 * sheet and then passes that row's displayed label, together with a fixed code of "0", "1" or "2",
 * to the view model's updateGender. The caller controls visibility through isShown and learns of
 * closing through onDismiss. GenderItem draws each row and hands its own label back to the row's
 * callback.
 */
package account.birthday

import account.R
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.BottomSheetDialog2 as animBottomDialog
import ui.theme.LocalThemeColors

@Composable
fun ChangeGenderDialog(
    isShown: Boolean,
    viewModel: ChangeGenderViewModel = hiltViewModel(),
    onDismiss: () -> Unit
) {
    // The sheet's visibility follows isShown, and its own dismissal is forwarded to onDismiss
    // unchanged.
    animBottomDialog(
        visible = isShown,
        onDismiss = onDismiss,
        content = {
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                    .fillMaxWidth()
                    .background(LocalThemeColors.current.dialogBackground)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The callback asks the sheet to close before it requests the update. Its argument
                // is the label as resolved here, so the view model receives both the label and its
                // code.
                GenderItem(stringResource(R.string.gender_code_0)
                ) { onDismiss(); viewModel.updateGender(it, "0") }
                HorizontalDivider(color = LocalThemeColors.current.divider)
                GenderItem(stringResource(R.string.gender_code_1)
                ) { onDismiss(); viewModel.updateGender(it, "1") }
                HorizontalDivider(color = LocalThemeColors.current.divider)
                GenderItem(stringResource(R.string.gender_code_2)
                ) { onDismiss(); viewModel.updateGender(it, "2") }
            }
        }
    )
}

/**
 * Draws a full-width row that is 56dp tall. The whole row is the tap target, and a tap returns the
 * same text the row displays.
 */
@Composable
fun GenderItem(
    text: String,
    onClick: (String) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable { onClick(text) },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            color = LocalThemeColors.current.textPrimary,
            fontSize = 16.sp,
            lineHeight = 24.sp
        )
    }
}
