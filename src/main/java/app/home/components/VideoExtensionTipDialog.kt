/*
 * Shows a bottom sheet that explains video extension, with a centered title, a message, a video
 * preview and a Continue button. The caller owns visibility through visible. Dismissing the sheet
 * calls onDismiss. The button only calls onContinue, so the sheet stays open until the caller sets
 * visible to false.
 */
package app.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.res.common.CommonStringIds
import app.res.ids.MiscResourceIds
import app.res.ids.StringIds
import app.ui.components.BottomSheetDialog
import app.ui.components.primaryGradientButton
import ui.theme.BodyTextStyle
import ui.theme.TitleTextStyle
import video.VideoBackground

@Composable
fun VideoExtensionTipDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onContinue: () -> Unit
) {
    // The container color is the same value as the Column's background below. If one changes
    // without the other, a second color can show around the rounded top corners.
    BottomSheetDialog(
        modifier = Modifier,
        visible = visible,
        onDismiss = onDismiss,
        containerColor = Color(0xFF1C1B22)
    ) {
        // Background comes before padding, so the color fills the padded area. The 22dp top-only
        // rounding matches a sheet that rises from the bottom edge.
        Column(
            modifier = Modifier
                .background(Color(0xFF1C1B22), RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                .padding(horizontal = 18.dp, vertical = 24.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // FontWeight(590) is a custom weight between Medium (500) and SemiBold (600). Fonts
            // without that exact weight resolve to the nearest available one.
            Text(
                text = stringResource(StringIds.video_extension_tip_title),
                textAlign = TextAlign.Center,
                style = TitleTextStyle.copy(color = Color.White, fontWeight = FontWeight(590))
            )
            Text(
                text = stringResource(StringIds.video_extension_tip_message),
                modifier = Modifier.padding(top = 6.dp),
                textAlign = TextAlign.Center,
                style = BodyTextStyle.copy(color = Color.White.copy(alpha = 0.5f), fontWeight = FontWeight(400))
            )
            // The height follows from the width and the 343:417 ratio. For example, a 343dp-wide
            // slot gives a 417dp-tall video. Clip comes after the padding, so the 12dp corners
            // round the video itself rather than the gap above it.
            VideoBackground(
                resId = MiscResourceIds.video_extension_tip,
                modifier = Modifier
                    .padding(top = 20.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .fillMaxWidth()
                    .aspectRatio(343f / 417f)
            )
            // The fixed 50dp height and full width keep the button the same size on any screen.
            // The click goes straight to onContinue with no local state change.
            primaryGradientButton(
                text = stringResource(CommonStringIds.continue_action),
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(20.dp),
                onClick = onContinue
            )
        }
    }
}
