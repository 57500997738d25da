/*
 * Lays out a bottom panel with three image slots and a button that calls onGenerate once all three
 * hold an image. MultiImageSelectBottom owns the picker launchers and two highlight flags. Each
 * launcher result goes through an onUriNSelected helper, which passes the Uri as a string to the
 * caller, who is expected to feed it back as the matching label. Labels drive what is shown: a
 * non-blank label marks a filled slot, swaps its badge for a remove icon, hides the matching tip
 * bubble and counts towards enabling the button.
 */
package app.components

import android.net.Uri
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image2.ImageLoaders.rememberCacheAsyncImage as rememberImagePainter
import app.res.common.CommonDrawableIds
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.rememberMultiImageSelectLauncher as rememberImagePickLauncher
import app.util.ListFactory
import ui.theme.LocalThemeColors
import ui.theme.ThemeTypography

/**
 * Draws one badged slot: an ImageBox plus a 20dp corner badge. filled picks the first or second
 * badge set, and isAlternate picks the highlighted variant. The badge is clickable only while
 * label is non-blank, so onClick acts as the remove action and tapping an empty slot's badge does
 * nothing. The 10dp, -10dp offset pushes the badge half outside the top-right corner.
 */
@Composable
internal fun ImageSelect(
    modifier: Modifier = Modifier,
    filled: Boolean = true,
    isAlternate: Boolean,
    label: String?,
    enabled: Boolean,
    onBoxClick: () -> Unit,
    onClick: () -> Unit
) {
    Box(modifier = modifier) {
        ImageBox(text = label, enabled = enabled, onClick = onBoxClick)
        // Corner badge: a remove icon once an image is set, otherwise the slot's own badge
        if (filled) {
            Image(
                painter = painterResource(
                    if (!label.isNullOrBlank()) DrawableIds.removeImage else when (isAlternate) {
                        true -> DrawableIds.firstBadgeHighlighted
                        false -> DrawableIds.firstBadge
                    }
                ),
                contentDescription = null,
                modifier = Modifier.offset(10.dp, -10.dp).align(Alignment.TopEnd).size(20.dp)
                    .clickable(enabled = !label.isNullOrBlank(), onClick = onClick),
                contentScale = ContentScale.FillBounds
            )
        } else {
            Image(
                painter = painterResource(
                    if (!label.isNullOrBlank()) DrawableIds.removeImage else when (isAlternate) {
                        true -> DrawableIds.secondBadgeHighlighted
                        false -> DrawableIds.secondBadge
                    }
                ),
                contentDescription = null,
                modifier = Modifier.offset(10.dp, -10.dp).align(Alignment.TopEnd).size(20.dp)
                    .clickable(enabled = !label.isNullOrBlank(), onClick = onClick),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * Handles slot 1's picker result. A null uri is ignored, so the label and highlight stay as they
 * were. A real uri clears the highlight first and then reports the Uri string.
 */
private fun onUri1Selected(
    onSelect: (String?) -> Unit,
    state: MutableState<Boolean>,
    uri: Uri?,
) {
    uri?.let {
        state.value = false
        onSelect(it.toString())
    }
}

/**
 * Same steps as onUri1Selected, using slot 2's callback and highlight flag.
 */
private fun onUri2Selected(
    onSelect: (String?) -> Unit,
    state: MutableState<Boolean>,
    uri: Uri?,
) {
    uri?.let {
        state.value = false
        onSelect(it.toString())
    }
}

/**
 * Slot 3 has no highlight flag, so only a non-null uri is forwarded; the callback takes a non-null
 * String.
 */
private fun onUri3Selected(
    onSelect: (String) -> Unit,
    uri: Uri?
) {
    uri?.let {
        onSelect(it.toString())
    }
}

/**
 * True only when every label is non-null and has a non-whitespace character; ("a", "b", " ") gives
 * false because the third label is blank.
 */
private fun allUrisPresent(
    uri1Label: String?,
    uri2Label: String?,
    uri3Label: String?
): Boolean {
    return !uri1Label.isNullOrBlank() && !uri2Label.isNullOrBlank() && !uri3Label.isNullOrBlank()
}

/**
 * Composes the tip bubbles, the slot row and the button. The caller owns the three labels and must
 * pass back what the select callbacks report, since only the highlight flags are kept here. A null
 * sent to onUri1Select or onUri2Select means that slot was cleared through its remove badge.
 */
@Composable
fun MultiImageSelectBottom(
    modifier: Modifier,
    uri1Label: String?,
    uri2Label: String?,
    uri3Label: String?,
    onUri1Select: (String?) -> Unit,
    onUri2Select: (String?) -> Unit,
    onUri3Select: (String) -> Unit,
    uri1Tips: String,
    uri2Tips: String,
    onGenerate: () -> Unit
) {
    // Set by tapping the button while it is not ready, and cleared only when a new image arrives
    // for that slot; each flag picks the highlighted badge for its slot.
    val uri1Highlighted = remember { mutableStateOf(false) }
    val uri2Highlighted = remember { mutableStateOf(false) }
    val uri1LauncherCallback: (Uri?) -> Unit = { uri ->
        onUri1Selected(
            onSelect = onUri1Select,
            state = uri1Highlighted,
            uri = uri
        )
    }
    val uri1Launcher = rememberImagePickLauncher(uri1LauncherCallback)
    val uri2LauncherCallback: (Uri?) -> Unit = { uri ->
        onUri2Selected(
            onSelect = onUri2Select,
            state = uri2Highlighted,
            uri = uri
        )
    }
    val uri2Launcher = rememberImagePickLauncher(uri2LauncherCallback)
    val uri3LauncherCallback: (Uri?) -> Unit = { uri ->
        onUri3Selected(onSelect = onUri3Select, uri = uri)
    }
    val uri3Launcher = rememberImagePickLauncher(uri3LauncherCallback)
    // Keyed on the three labels, so the derived value is rebuilt when the caller passes new
    // labels; plain parameters are not snapshot state, so derivedStateOf alone would keep reading
    // the first values.
    val canGenerate by remember(uri1Label, uri2Label, uri3Label) {
        derivedStateOf { allUrisPresent(uri1Label, uri2Label, uri3Label) }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        // Both tips share one 30dp strip anchored bottom-left, shifted by start padding to sit
        // above their slots. At most one is visible: the first needs slot 1 empty, the second
        // needs slot 1 filled and slot 2 empty.
        Box(
            modifier = Modifier.padding(bottom = 8.dp).fillMaxWidth().height(30.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            CustomPop(
                modifier = Modifier.padding(start = 12.dp),
                visible = uri1Label.isNullOrBlank(),
                text = uri1Tips
            )
            CustomPop(
                modifier = Modifier.padding(start = 82.dp),
                visible = !uri1Label.isNullOrBlank() && uri2Label.isNullOrBlank(),
                text = uri2Tips
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping the box opens slot 1's picker; tapping the badge of a filled slot sends null
            // to clear it.
            ImageSelect(
                isAlternate = uri1Highlighted.value,
                label = uri1Label,
                enabled = true,
                onBoxClick = { uri1Launcher(ListFactory.create()) },
                onClick = { onUri1Select(null) }
            )
            Spacer(modifier = Modifier.width(14.dp))
            ImageSelect(
                filled = false,
                isAlternate = uri2Highlighted.value,
                label = uri2Label,
                enabled = true,
                onBoxClick = { uri2Launcher(ListFactory.create()) },
                onClick = { onUri2Select(null) }
            )
            // A 1dp divider, 32dp tall with 20dp on each side, sets the third slot apart from the
            // two badged ones.
            Spacer(
                modifier = Modifier.padding(horizontal = 20.dp).width(1.dp).height(32.dp)
                    .background(Color.White.copy(alpha = 0.1f))
            )
            // The third slot has no badge, so once filled it can be replaced by picking again but
            // not cleared here.
            ImageBox(
                text = uri3Label,
                enabled = true,
                onClick = { uri3Launcher(ListFactory.create()) }
            )
        }
        // CustomGradientButton still fires onClick while disabled, which lets this handler react
        // to taps on the dimmed button.
        CustomGradientButton(
            text = stringResource(StringIds.generate),
            modifier = Modifier.padding(top = 20.dp).height(48.dp).fillMaxWidth(),
            shape = RoundedCornerShape(50),
            enabled = canGenerate,
            onClick = {
                // Not ready yet: highlight the first slot that still lacks an image
                if (canGenerate) {
                    onGenerate()
                } else if (!uri1Label.isNullOrBlank()) {
                    uri2Highlighted.value = true
                } else {
                    uri1Highlighted.value = true
                }
            }
        )
    }
}

/**
 * Draws the gradient drawable clipped to shape, with the text centred on top. enabled only changes
 * the look: the box drops to 0.6 alpha, but the clickable stays enabled, so onClick runs either
 * way and callers must check readiness themselves.
 */
@Composable
fun CustomGradientButton(
    text: String,
    modifier: Modifier = Modifier.fillMaxWidth().height(48.dp),
    shape: RoundedCornerShape = RoundedCornerShape(20.dp),
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = modifier.clip(shape)
            .graphicsLayer { alpha = if (enabled) 1.0f else 0.6f }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                onClick = onClick
            )
    ) {
        Image(
            painter = painterResource(CommonDrawableIds.gradientButton),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        Row(
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While pressed, the text colour drops to 0.6 alpha. This is the only press feedback,
            // since the ripple indication is null.
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = ThemeTypography.bodyLarge.copy(
                    color = LocalThemeColors.current.primary.copy(alpha = if (isPressed) 0.6f else 1.0f),
                    fontWeight = FontWeight(510)
                )
            )
        }
    }
}

/**
 * Shows a white tip bubble with an icon and text, and an arrow image below it indented 16dp. It
 * fades in and out as visible changes.
 */
@Composable
fun CustomPop(
    modifier: Modifier,
    visible: Boolean,
    text: String
) {
    // The caller's modifier is applied inside the shown branch, so the hidden state lays out
    // nothing at all.
    Crossfade(targetState = visible, label = "") { shown ->
        if (shown) {
            Column(modifier = modifier) {
                Row(
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(painter = painterResource(DrawableIds.tipIcon), contentDescription = null)
                    Text(
                        text = text,
                        style = ThemeTypography.bodySmall.copy(
                            color = Color.Black,
                            fontSize = 11.sp,
                            letterSpacing = 0.sp,
                            lineHeight = 11.5.sp
                        )
                    )
                }
                Image(
                    painter = painterResource(DrawableIds.tipArrow),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 16.dp)
                )
            }
        }
    }
}

/**
 * Draws a 60dp rounded tile that calls onClick when tapped. A null or blank text shows the add
 * icon. The image painter is always composed, fed with text parsed as a Uri or with null, and
 * drawn cropped over the whole tile.
 */
@Composable
fun ImageBox(
    text: String?,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier.size(60.dp).clip(RoundedCornerShape(12.dp))
            .background(Color(0x1AFFFFFF))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (text.isNullOrBlank()) {
            Image(
                painter = painterResource(DrawableIds.addImage), contentDescription = null,
                modifier = Modifier.size(40.dp),
                contentScale = ContentScale.FillBounds
            )
        }
        // Drawn after the add icon, so a loaded picture covers it; a null text reaches the loader
        // as a null model.
        Image(
            painter = rememberImagePainter(
                text?.let { Uri.parse(it) },
                placeholder = null,
                contentScale = ContentScale.Crop
            ),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
