/*
 * Provides the app's dialog bodies on one shared frame. dialogModifier gives the rounded, coloured
 * card, DialogTexts the centred title and content above a divider, and DialogTextStyle the text
 * style each slot is wrapped in. CommonDialogContent puts cancel and confirm side by side,
 * CommonDialogContent2 stacks confirm over cancel, and CommonDialog2 shows the stacked body in a
 * Dialog window. All colours come from LocalAppColors. Text line height is the size times 1.193;
 * for example, 16 sp text gets lines of about 19.1 sp.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ui.theme.LocalAppColors

/** Dialog text at the given size, centred, with the 1.19 line height of the dialog styles. */
@Composable
private fun DialogTextStyle(color: Color, size: Int, content: @Composable () -> Unit) =
    ProvideTextStyle(TextStyle(color = color, fontSize = size.sp, textAlign = TextAlign.Center, lineHeight = (size * 1.193).sp), content)

/**
 * A dialog whose body is [CommonDialogContent2]: buttons stacked, confirm above cancel.
 */
@Composable
fun CommonDialog2(
    properties: DialogProperties = DialogProperties(),
    title: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    cancel: @Composable () -> Unit,
    onCancel: () -> Unit,
    confirm: @Composable () -> Unit,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // The button callbacks do not close the window themselves; it stays up while the caller keeps
    // composing it, and onDismissRequest reports back presses and outside taps as the properties
    // allow.
    Dialog(onDismissRequest, properties) {
        CommonDialogContent2(title, content, cancel, onCancel, confirm, onConfirm)
    }
}

/** Title and content above; a null part is left out. */
@Composable
private fun DialogTexts(title: (@Composable () -> Unit)?, content: (@Composable () -> Unit)?) {
    val colors = LocalAppColors.current
    if (title != null) {
        Box(Modifier.padding(horizontal = 24.dp).fillMaxWidth(), Alignment.Center) {
            // The title takes the title colour at 16 sp; the content below takes the secondary
            // colour at 14 sp.
            DialogTextStyle(colors.titleTextColor(), 16, title)
        }
    }
    if (content != null) {
        // The 8 dp gap above the content appears only when a title sits over it.
        Box(
            Modifier.padding(top = if (title != null) 8.dp else 0.dp).padding(horizontal = 24.dp).fillMaxWidth(),
            Alignment.Center
        ) {
            DialogTextStyle(colors.secondaryTextColor(), 14, content)
        }
    }
    // The gap and divider are drawn even when title and content are both null, so the buttons
    // always sit under a line.
    Spacer(Modifier.height(24.dp))
    HorizontalDivider(color = colors.dividerColor())
}

/**
 * Clipping before the background rounds the coloured card's corners; the top padding falls inside
 * the card.
 */
private fun dialogModifier(background: Color) =
    Modifier.clip(RoundedCornerShape(12.dp)).background(background).fillMaxWidth().padding(top = 24.dp)

/**
 * Title, content, then cancel and confirm side by side under a divider. A null title, content,
 * cancel or confirm leaves that part out; a divider stands between the buttons only when both show.
 */
@Composable
fun CommonDialogContent(
    title: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    cancel: (@Composable () -> Unit)? = null,
    onCancel: () -> Unit = {},
    confirm: (@Composable () -> Unit)? = null,
    onConfirm: () -> Unit = {},
) {
    val colors = LocalAppColors.current
    Column(dialogModifier(colors.dialogBackgroundColor())) {
        DialogTexts(title, content)
        Row(Modifier.fillMaxWidth().height(48.dp)) {
            if (cancel != null) {
                // Each shown button takes weight 1: two buttons split the row in half, a lone
                // button fills it, and with neither the 48 dp row stays empty.
                Box(Modifier.weight(1f).fillMaxHeight().clickable(onClick = onCancel), Alignment.Center) {
                    DialogTextStyle(colors.secondaryTextColor(), 16, cancel)
                }
            }
            if (cancel != null && confirm != null) {
                VerticalDivider(color = colors.dividerColor())
            }
            if (confirm != null) {
                Box(Modifier.weight(1f).fillMaxHeight().clickable(onClick = onConfirm), Alignment.Center) {
                    DialogTextStyle(colors.confirmTextColor(), 16, confirm)
                }
            }
        }
    }
}

/**
 * Title and content, then confirm and cancel as full-width rows, each under a divider.
 */
@Composable
fun CommonDialogContent2(
    title: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    cancel: @Composable () -> Unit,
    onCancel: () -> Unit,
    confirm: @Composable () -> Unit,
    onConfirm: () -> Unit,
) {
    val colors = LocalAppColors.current
    Column(dialogModifier(colors.dialogBackgroundColor())) {
        DialogTexts(title, content)
        // Confirm comes first here, the reverse of the side-by-side layout, which puts cancel on
        // the left.
        Box(Modifier.fillMaxWidth().height(48.dp).clickable(onClick = onConfirm), Alignment.Center) {
            DialogTextStyle(colors.confirmTextColor(), 16, confirm)
        }
        HorizontalDivider(color = colors.dividerColor())
        Box(Modifier.fillMaxWidth().height(48.dp).clickable(onClick = onCancel), Alignment.Center) {
            DialogTextStyle(colors.secondaryTextColor(), 16, cancel)
        }
    }
}
