/*
 * Builds a bottom action sheet for a video: a dark panel with rounded top corners holding one row
 * of five icon-and-label actions, with a short tip text below it. Each action forwards its tap to
 * the matching caller lambda, and the component keeps no state of its own. The fourth slot takes
 * its icon, label and callback from isSelected. It also has a badge pinned to its top end corner,
 * offset 5dp right and 3dp up so it overhangs the slot edge. Text colors come from
 * LocalAppColors.current.
 */
package app.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import ui.theme.BaseTextStyle
import ui.theme.LocalAppColors

/**
 * The modifier parameter reaches only the outer column; the inner slots build their own modifiers.
 * isSelected affects nothing but the fourth slot.
 */
@Composable
fun VideoBottomShare(
    modifier: Modifier = Modifier,
    isSelected: Boolean,
    onShare: () -> Unit,
    onShareTiktok: () -> Unit,
    onDownload: () -> Unit,
    onVideoExt: () -> Unit,
    onImageToVideo: () -> Unit,
    onDelete: () -> Unit,
) {
    val horizontalSpacing = 12.dp  // Horizontal padding of the row of items
    val verticalSpacing = 10.dp    // Vertical gap between icon and text

    // Modifier order matters here: the background is applied before the padding, so the color
    // fills the padded area. navigationBarsPadding comes last, so the inset is added inside the
    // colored panel and the content stays above the system navigation bar. The 24dp spacing is the
    // gap between the action row and the tip.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF302C3C), RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .padding(vertical = 16.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Every slot has weight(1f), so the five slots split the width left after the 12dp side
        // padding equally. Because the weights take all of that space, SpaceBetween has no spare
        // space to hand out.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalSpacing),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Share item
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onShare),
                verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The icon is fixed at 50dp, and ContentScale.Fit keeps its aspect ratio inside
                // that square. It has no content description, so the label below is the only text
                // for the slot.
                Image(
                    contentScale = ContentScale.Fit,
                    painter = painterResource(DrawableIds.share),
                    contentDescription = null,
                    modifier = Modifier.size(50.dp)
                )
                // copy keeps the rest of BaseTextStyle and overrides only the color and the font
                // weight.
                Text(stringResource(StringIds.share),
                    style = BaseTextStyle.copy(color = LocalAppColors.current.primaryText, fontWeight = FontWeight.Medium)
                )
            }

            // Share to TikTok item
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onShareTiktok),
                verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Same layout as the share slot; only the drawable, label and callback change.
                Image(
                    contentScale = ContentScale.Fit,
                    painter = painterResource(DrawableIds.shareTiktok),
                    contentDescription = null,
                    modifier = Modifier.size(50.dp)
                )
                Text(stringResource(StringIds.shareTiktok),
                    style = BaseTextStyle.copy(color = LocalAppColors.current.primaryText, fontWeight = FontWeight.Medium)
                )
            }

            // Download item
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onDownload),
                verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The download slot repeats the 50dp icon layout with its own drawable.
                Image(
                    contentScale = ContentScale.Fit,
                    painter = painterResource(DrawableIds.download),
                    contentDescription = null,
                    modifier = Modifier.size(50.dp)
                )
                Text(stringResource(StringIds.download),
                    style = BaseTextStyle.copy(color = LocalAppColors.current.primaryText, fontWeight = FontWeight.Medium)
                )
            }

            // Video Ext item
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // The whole Box is clickable, including the badge area. For example,
                        // isSelected = true calls onImageToVideo and false calls onVideoExt.
                        if (isSelected) onImageToVideo() else onVideoExt()
                    },
            ) {
                // The Box wraps its content, so the column is centered inside the weighted slot.
                // The badge is drawn after the column, which places it on top.
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The drawable uses the same flag as the click handler, so the icon, the label
                    // and the action always switch together.
                    Image(
                        contentScale = ContentScale.Fit,
                        painter = painterResource(if (isSelected) DrawableIds.imageToVideo else DrawableIds.videoExt),
                        contentDescription = null,
                        modifier = Modifier.size(50.dp)
                    )
                    // Only this label sets TextAlign.Center, so a label that wraps onto several
                    // lines stays centered under its icon.
                    Text(stringResource(if (isSelected) StringIds.imageToVideo else StringIds.videoExt),
                        textAlign = TextAlign.Center,
                        style = BaseTextStyle.copy(color = LocalAppColors.current.primaryText, fontWeight = FontWeight.Medium)
                    )
                }
                // Badge in the top end corner of the item
                Image(
                    painter = painterResource(DrawableIds.badge),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 5.dp, y = (-3).dp)
                )
            }

            // Delete item
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onDelete),
                verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The delete slot uses the same icon and label layout as the other plain slots.
                Image(
                    contentScale = ContentScale.Fit,
                    painter = painterResource(DrawableIds.delete),
                    contentDescription = null,
                    modifier = Modifier.size(50.dp)
                )
                Text(stringResource(StringIds.delete),
                    style = BaseTextStyle.copy(color = LocalAppColors.current.primaryText, fontWeight = FontWeight.Medium)
                )
            }
        }
        // The tip sets its color and its 11sp size directly instead of copying BaseTextStyle. It
        // uses secondaryText to stand apart from the action labels.
        Text(
            stringResource(StringIds.bottomShareTip),
            color = LocalAppColors.current.secondaryText,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}
