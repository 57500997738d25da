/*
 * Draws an app-update dialog: a header image over a white card with rounded bottom corners, a
 * title and version line on the image, then release notes and action buttons.
 * VersionUpdateDialogRoute reads the view model's data and maps it to plain parameters for
 * VersionUpdateDialog. VersionUpdateDialog hands the notes and buttons to AdjustColumn, so the
 * notes shrink and scroll while the heading and buttons keep their full height.
 */
package app.home.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.home.ui.ColumnMeasurePolicy
import app.home.ui.VersionUpdateViewModel
import app.image2.simpleVerticalScrollbar as scrollbar
import app.res.common.CommonStringIds
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.primaryGradientButton as PrimaryGradientButton
import ui.theme.ButtonTextStyle
import ui.theme.HeadlineTextStyle
import ui.theme.LocalAppBrushes
import ui.theme.LocalAppColors
import ui.theme.SubtitleTextStyle

// Children tagged AdjustType.Adjust get the height left over by the AdjustType.Normal children.
@Composable
internal fun AdjustColumn(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The policy is a stateless object, so every AdjustColumn shares one instance and
    // recomposition creates no new policy.
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = ColumnMeasurePolicy
    )
}

@Composable
fun VersionUpdateDialog(
    version: String,
    lastUpdates: Array<String>,
    isForceUpdate: Boolean,
    onCancel: () -> Unit,
    onActionView: () -> Unit,
) {
    // Children of this Box stack on top of each other in declaration order, so each later element
    // draws over the earlier ones, all aligned to the top center.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        // matchParentSize takes the Box's size after the other children are measured, without
        // affecting that size. The 50dp top padding starts the white card below the top edge of
        // the header image, so the image's upper part sits outside the card.
        Spacer(
            modifier = Modifier
                .padding(top = 50.dp)
                .matchParentSize()
                .background(Color.White, RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp))
        )
        // The aspect ratio fixes height from width: at 320dp wide the header is about 212dp tall.
        Image(
            painter = painterResource(DrawableIds.versionUpdateHeader),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.51f),
            contentScale = ContentScale.FillWidth,
        )
        // The 55dp top padding places the title over the lower part of the header image.
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            Text(
                text = stringResource(StringIds.versionUpdateTitle),
                modifier = Modifier.padding(top = 55.dp),
                style = HeadlineTextStyle.copy(
                    brush = LocalAppBrushes.current.text,
                    fontWeight = FontWeight.Bold,
                ),
            )
            Text(
                text = stringResource(StringIds.versionUpdateVersion, version),
                modifier = Modifier.padding(top = 2.dp),
                style = SubtitleTextStyle.copy(
                    brush = LocalAppBrushes.current.text,
                    fontWeight = FontWeight(510),
                ),
            )
        }
        // The 144dp offset puts the notes and buttons below the title text. This column's measured
        // height also drives the Box height and therefore the white card's height.
        AdjustColumn(
            modifier = Modifier
                .padding(top = 144.dp)
                .fillMaxWidth()
        ) {
            val text = stringResource(StringIds.versionUpdateContentTitle)
            // Tagged Normal, so it is measured at full height before the notes are sized.
            Text(
                text = text,
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .layoutId(AdjustType.Normal),
                color = Color(0x99080718),
                fontSize = 14.sp,
            )
            val scrollState = rememberScrollState()
            // As the only Adjust child, this column receives the height left after the heading and
            // buttons. verticalScroll lets longer notes scroll inside that limit, and the
            // scrollbar modifier reads the same scroll state.
            Column(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .layoutId(AdjustType.Adjust)
                    .scrollbar(scrollState)
                    .verticalScroll(scrollState)
            ) {
                Text(
                    text = lastUpdates.joinToString("\n\n"),
                    modifier = Modifier.padding(horizontal = 20.dp),
                    color = Color(0x99080718),
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                )
            }
            // Also Normal, so the buttons are measured before the notes and keep their full
            // height. They are still placed last, because placement follows list order.
            Row(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 24.dp)
                    .layoutId(AdjustType.Normal),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A forced update hides the cancel button, leaving the weighted update button to
                // fill the row alone.
                if (!isForceUpdate) {
                    // RoundedCornerShape(50) is a percentage of the size, which gives a pill shape
                    // at 40dp height.
                    OutlinedButton(
                        onClick = onCancel,
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = LocalAppColors.current.buttonContainer,
                            contentColor = LocalAppColors.current.buttonContent,
                        ),
                        border = BorderStroke(1.dp, LocalAppBrushes.current.border),
                        contentPadding = PaddingValues(3.dp),
                    ) {
                        Text(text = stringResource(CommonStringIds.cancel))
                    }
                }
                PrimaryGradientButton(
                    text = stringResource(CommonStringIds.updateAction),
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    textStyle = ButtonTextStyle.copy(
                        color = Color.White,
                        fontWeight = FontWeight(590),
                    ),
                    enabled = true,
                    onClick = onActionView,
                )
            }
        }
    }
}

@Composable
fun VersionUpdateDialogRoute(
    viewModel: VersionUpdateViewModel = hiltViewModel(),
    onActionView: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // A missing version becomes an empty string, so the formatted version text still renders.
    val version = viewModel.bean.version ?: ""
    val lastUpdates = viewModel.bean.last_updates
    // Only the value 1 marks a forced update; any other value shows the cancel button.
    val isForceUpdate = viewModel.bean.is_force_update == 1
    // Tapping update passes jump_url to the caller and does nothing when it is null. Neither
    // callback closes the dialog here; that is left to the caller.
    VersionUpdateDialog(
        version = version,
        lastUpdates = lastUpdates,
        isForceUpdate = isForceUpdate,
        onCancel = onCancel,
        onActionView = {
            viewModel.bean.jump_url?.let(onActionView)
        },
    )
}
