/*
 * Draws a 44dp-high top bar with a cancel action on the left, a centered title and a save action
 * on the right. The title box takes whatever width the two actions leave, so a long title is cut
 * with an ellipsis instead of pushing the actions off screen. Save is tinted and clickable only
 * while isSaveEnabled is true, and both actions hand their clicks straight to the caller's
 * callbacks.
 */
package account.components

import account.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import ui.theme.LocalAppColors

/**
 * isSaveEnabled defaults to true, so a caller that omits it always gets an active save action;
 * onCancel has no enabled flag and is always clickable.
 */
@Composable
fun ChangeTitleToolBar(
    title: String,
    modifier: Modifier = Modifier,
    isSaveEnabled: Boolean = true,
    onCancel: () -> Unit,
    onSave: () -> Unit
) {
    // In each action's modifier chain the outer 17dp padding sits outside the click area, the clip
    // keeps the ripple inside a 6dp rounded shape, and the inner 5dp padding makes the touch
    // target larger than the text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 取消按钮
        Text(
            text = stringResource(R.string.cancel),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 24.sp,
            color = LocalAppColors.current.textPrimary,
            modifier = Modifier
                .padding(start = 17.dp)
                .clip(RoundedCornerShape(6.dp))
                .clickable(onClick = onCancel)
                .padding(5.dp)
        )

        // 标题
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            // The box fills the row's height and the remaining width, so centering here places the
            // title in the middle of the space between the two actions, not in the middle of the
            // whole bar.
            Text(
                text = title,
                fontSize = 18.sp,
                lineHeight = 26.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                color = LocalAppColors.current.textPrimary,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // 保存按钮
        Text(
            text = stringResource(R.string.save),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 24.sp,
            color = if (isSaveEnabled) LocalAppColors.current.primary else LocalAppColors.current.textDisabled,
            modifier = Modifier
                .padding(end = 17.dp)
                .clip(RoundedCornerShape(6.dp))
                .clickable(
                    enabled = isSaveEnabled,
                    onClick = onSave
                )
                .padding(5.dp)
        )
    }
}
