/*
 * Builds a Compose text-to-video form with a prompt field, a row of aspect ratios, a row of visual
 * styles and a create button pinned to the bottom. TextToVideoScreen holds the three values in
 * saveable state and passes each one to a child together with a setter, so the children only
 * report taps and the screen owns the data. On create, submitTextToVideo logs analytics events and
 * then calls either onProduct or onTextVideo, depending on the duration passed in. Each selector
 * also replaces a value it does not offer with a default, using a LaunchedEffect that writes back
 * through the same setter.
 */
package app.mivora

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.analytics.AnalyticsTracker
import app.components.promptTextField
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.primaryGradientButton
import ui.theme.LocalAppBrushes
import ui.theme.LocalAppColors
import ui.theme.primaryTextStyle
import ui.theme.secondaryTextStyle

@Composable
fun TextToVideoScreen(
    duration: Long,
    prompt: String?,
    ratio: String?,
    style: String?,
    onProduct: (String) -> Unit,
    onTextVideo: (String, String, String) -> Unit,
) {
    // The nullable arguments are only the starting values: rememberSaveable has no keys here, so
    // later changes to prompt, ratio or style are ignored, while user edits survive recreation.
    val promptState = rememberSaveable { mutableStateOf(prompt ?: "") }
    // The "9:16" default is the same value VideoRatioSizeSelect falls back to, so an unlisted
    // ratio argument also ends up as "9:16".
    val selectedRatio = rememberSaveable { mutableStateOf(ratio ?: "9:16") }
    // The empty string is the key of the first style entry, so a null style selects that entry.
    val selectedStyle = rememberSaveable { mutableStateOf(style ?: "") }

    Column(
        modifier = Modifier
            .padding(top = 24.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        promptTextField(
            promptTL = stringResource(StringIds.promptTitle),
            prompt = promptState.value,
            promptChange = { promptState.value = it }
        )

        VideoRatioSizeSelect(
            selected = selectedRatio.value,
            onSelect = { selectedRatio.value = it }
        )

        TextImagineStyleSelect(
            selected = selectedStyle.value,
            onSelect = { selectedStyle.value = it }
        )


        // 底部生成按钮
        Spacer(modifier = Modifier.weight(1f).fillMaxWidth())
        // Enabled only when the prompt has a non-whitespace character; for example, "   " keeps
        // the button disabled.
        primaryGradientButton(
            text = stringResource(StringIds.create),
            enabled = promptState.value.isNotBlank(),
            onClick = {
                submitTextToVideo(
                    duration = duration,
                    onProduct = onProduct,
                    onTextVideo = onTextVideo,
                    promptState = promptState,
                    styleState = selectedStyle,
                    ratioState = selectedRatio
                )
            },
            modifier = Modifier
                .navigationBarsPadding()
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .fillMaxWidth()
                .height(54.dp)
        )
    }
}

/**
 * Reads all three states when the click happens, so the latest edits are sent. The order of the
 * onTextVideo arguments is style, prompt, ratio, which differs from the order of the screen's
 * parameters.
 */
private fun submitTextToVideo(
    duration: Long,
    onProduct: (String) -> Unit,
    onTextVideo: (String, String, String) -> Unit,
    promptState: MutableState<String>,
    styleState: MutableState<String>,
    ratioState: MutableState<String>
) {
    // The prompt text itself is sent as an event label, along with the chosen style key and ratio.
    AnalyticsTracker.logEvent("Creative", "TTV_Create")
    AnalyticsTracker.logEventLabel("Creative", "TTV_Prompt", promptState.value)
    AnalyticsTracker.logEventLabel("Creative", "TTV_Style", styleState.value)
    AnalyticsTracker.logEventLabel("Creative", "TTV_Size", ratioState.value)
    // The threshold is strict: a duration of 19 calls onProduct with "TextToVideo", while 20 or
    // more calls onTextVideo.
    if (duration < 20) {
        onProduct("TextToVideo")
    } else {
        onTextVideo(styleState.value, promptState.value, ratioState.value)
    }
}

// ======================
// 视频比例选择
// ======================
@Composable
fun VideoRatioSizeSelect(
    selected: String,
    onSelect: (String) -> Unit
) {
    // The list order is the display order, and each string is both the label and the value passed
    // to onSelect.
    val items = remember { listOf("9:16", "16:9", "1:1", "3:4", "4:3") }


    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = stringResource(StringIds.ratioTitle),
            style = primaryTextStyle.copy(
                color = LocalAppColors.current.primaryText,
                fontWeight = FontWeight.SemiBold
            ),
            modifier = Modifier.padding(start = 16.dp, bottom = 16.dp)
        )
        // The row height is fixed at 54dp, and each box fills that height at aspect ratio 1.3, so
        // every chip is about 70dp wide.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(items.size) { index ->
                val item = items[index]
                // This is plain string equality, so a value such as "9:16 " with a trailing space
                // matches no chip.
                val isSelected =
                    selected == item
                // An unselected chip gets a fully transparent gradient, so the border call stays
                // the same and only its brush changes with the selection. The clip comes first, so
                // the tap ripple stays inside the rounded shape.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .border(
                            2.dp,
                            if (isSelected)
                                LocalAppBrushes.current.angularPrimary
                            else
                                Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent)),
                            RoundedCornerShape(14.dp)
                        )
                        .background(LocalAppColors.current.itemBackground, RoundedCornerShape(14.dp))
                        .fillMaxHeight()
                        .aspectRatio(1.3f)
                        .clickable { onSelect(item) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = item,
                        style = primaryTextStyle.copy(
                            color = LocalAppColors.current.primaryText,
                            fontWeight = FontWeight(510)
                        )
                    )
                }
            }
        }
    }

    // Fall back to the default ratio when the selection is not offered
    LaunchedEffect(selected) {
        // This runs after composition each time selected changes. An unknown value such as "2:1"
        // triggers onSelect("9:16"). The effect then runs again with "9:16", which is in the list,
        // so it stops there.
        if(!items.contains(selected)) onSelect("9:16")
    }
}


@Composable
fun TextImagineStyleSelect(
    selected: String,
    onSelect: (String) -> Unit
) {
    // Each Triple holds a preview drawable, a label string id and the key that onSelect reports.
    // The empty key marks the entry with no style.
    val styles = remember {
        listOf(
            Triple(DrawableIds.styleNone, StringIds.styleNone, ""),
            Triple(DrawableIds.styleAnime, StringIds.styleAnime, "anime"),
            Triple(DrawableIds.style3dAnimation, StringIds.style3dAnimation, "3d_animation"),
            Triple(DrawableIds.styleClay, StringIds.styleClay, "clay"),
            Triple(DrawableIds.styleCyberpunk, StringIds.styleCyberpunk, "cyberpunk"),
            Triple(DrawableIds.styleComic, StringIds.styleComic, "comic")
        )
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(StringIds.styleTitle),
            style = primaryTextStyle.copy(
                color = LocalAppColors.current.primaryText,
                fontWeight = FontWeight.SemiBold
            ),
            modifier = Modifier.padding(start = 16.dp, bottom = 16.dp)
        )

        LazyRow(
            modifier = Modifier
                .fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(styles.size) { index ->
                val style = styles[index]
                // Only the key, the third element, is compared, so two entries with the same key
                // would both show as selected.
                val isSelected = selected == style.third
                Column(
                    horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The image is a 72dp square. The earlier clip also rounds the background and
                    // the click ripple, which come later in the modifier chain.
                    Image(
                        painter = painterResource(style.first),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .border(
                                2.dp,
                                if (isSelected)
                                    LocalAppBrushes.current.angularPrimary
                                else
                                    Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent)),
                                RoundedCornerShape(14.dp)
                            )
                            .size(72.dp)
                            .background(LocalAppColors.current.itemBackground)
                            .clickable(
                                onClick = {
                                    onSelect(style.third)
                                }
                            ),
                        contentScale = ContentScale.Fit

                    )
                    // The label is drawn at full opacity when selected and at half opacity
                    // otherwise, always in the same fixed light grey.
                    Text(
                        text = stringResource(style.second),
                        style = secondaryTextStyle.copy(
                            color = Color(0xFFE8E8E8).copy(alpha = if (isSelected) 1f else 0.5f),
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }

            }


        }
    }

    // Fall back to no style when the selection is not offered
    LaunchedEffect(selected) {
        // The keys are rebuilt from the list on each run. Any value not among them, such as
        // "watercolor", is replaced with the empty key. That key is in the list, so the effect
        // settles after one correction.
        if (styles.map { it.third }.contains(selected).not()) onSelect("")
    }

}
