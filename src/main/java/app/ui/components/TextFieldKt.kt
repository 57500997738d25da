/*
 * Provides single-line text inputs built on Compose's BasicTextField. CustomTextField lays out an
 * optional leading icon, a hint-or-text area and an optional trailing icon in one padded row.
 * TipsTextField wraps it in a 52dp rounded background and tracks focus in saveable state. That
 * focus state controls a clear button, and BoxTips underneath shows a message line. The caller
 * owns the text: every edit, including clearing, goes out through onValueChange and comes back as
 * value.
 */
package app.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image2.whenLoseFocus
import app.ui.R
import ui.theme.BodyTextStyle
import ui.theme.CaptionTextStyle
import ui.theme.InputTextStyle
import ui.theme.LocalAppColors

/**
 * Reserves at least 18dp of height plus 2dp vertical padding even with no message, so content
 * below keeps its place. animateContentSize animates the change when a message needs more room
 * than that.
 */
@Composable
fun BoxTips(
    width: Modifier = Modifier,
    tips: String,
    tipsColor: Color = LocalAppColors.current.error,
) {
    Box(
        modifier = width
            .defaultMinSize(minHeight = 18.dp)
            .padding(vertical = 2.dp)
            .animateContentSize()
    ) {
        // An empty string draws nothing, but the box still keeps its minimum height.
        if (tips.isNotEmpty()) {
            Text(
                text = tips,
                color = tipsColor,
                lineHeight = 12.sp,
                style = CaptionTextStyle,
            )
        }
    }
}

/**
 * The width parameter is the whole Modifier given to BasicTextField, not only a width. singleLine
 * is always true, so the passed keyboard options cannot make the field multi-line. Icons and
 * padding are drawn by the decoration box.
 */
@Composable
fun CustomTextField(
    value: String,
    hint: String,
    width: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = BodyTextStyle.copy(color = LocalAppColors.current.text),
    contentAlignment: Alignment = Alignment.TopStart,
    cursorBrush: Brush = SolidColor(LocalAppColors.current.cursor),
    transformation: VisualTransformation = VisualTransformation.None,
    keyboardAction: KeyboardActions = KeyboardActions.Default,
    imeAction: KeyboardOptions = KeyboardOptions.Default,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    onValueChange: (String) -> Unit,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = width,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        keyboardOptions = imeAction,
        keyboardActions = keyboardAction,
        singleLine = true,
        visualTransformation = transformation,
        cursorBrush = cursorBrush,
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (leadingIcon != null) {
                    Box(modifier = Modifier.padding(end = 6.dp)) {
                        leadingIcon()
                    }
                }

                // weight(1f) gives the text area all the row width left after the icons.
                // contentAlignment positions both the hint and the editable text inside it.
                Box(modifier = Modifier.weight(1f), contentAlignment = contentAlignment) {
                    // Hint is shown only while the field is empty
                    if (value.isEmpty()) {
                        // The hint reuses the text style with its color at 60% alpha. It is drawn
                        // before innerTextField, so the cursor and text sit on top of it in the
                        // Box.
                        Text(
                            text = hint,
                            overflow = TextOverflow.Clip,
                            maxLines = 1,
                            style = textStyle.copy(color = textStyle.color.copy(alpha = 0.6f))
                        )
                    }
                    // BasicTextField needs its decoration box to call innerTextField exactly once.
                    // Without this call no editable text or cursor appears.
                    innerTextField()
                }

                if (trailingIcon != null) {
                    Box(modifier = Modifier.padding(start = 6.dp)) {
                        trailingIcon()
                    }
                }
            }
        }
    )
}

/**
 * Combines CustomTextField with focus tracking, a clear button and a BoxTips line below it.
 * onLoseFocus is handed to the whenLoseFocus modifier on the field. onFocus runs when the field
 * reports focus.
 */
@Composable
fun TipsTextField(
    hint: String,
    value: String,
    tips: String,
    onValueChange: (String) -> Unit,
    onLoseFocus: () -> Unit,
    onFocus: (() -> Unit)? = null,
    width1: Modifier = Modifier,
    textStyle: TextStyle = InputTextStyle.copy(color = LocalAppColors.current.text),
    backgroundColor: Color = LocalAppColors.current.primary,
    imeAction: KeyboardOptions = KeyboardOptions.Default,
    enabled: Boolean = true,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    transformation: VisualTransformation = VisualTransformation.None,
    tipsColor: Color = LocalAppColors.current.error,
) {

    // The constant Unit key keeps this flag across recompositions and saved-state restoration. It
    // is updated only from onFocusChanged below.
    var isFocused by rememberSaveable(Unit) {
        mutableStateOf(false)
    }

    // width1 sizes the column that holds both the field and the tips line; the field fills that
    // width.
    Column(modifier = width1) {
        CustomTextField(
            value = value,
            hint = hint,
            width = Modifier
                .whenLoseFocus(onLoseFocus)
                .fillMaxWidth()
                .height(52.dp)
                .background(backgroundColor, RoundedCornerShape(10.dp))
                .onFocusChanged {
                    // The flag follows every focus report. onFocus is called on each report where
                    // the field is focused, not on reports of losing focus.
                    isFocused = it.isFocused
                    if (isFocused) {
                        onFocus?.invoke()
                    }
                },
            enabled = enabled,
            textStyle = textStyle,
            transformation = transformation,
            imeAction = imeAction,
            leadingIcon = leadingIcon,
            trailingIcon = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Clear button is shown only for a focused, non-blank field
                    if (value.isNotBlank() && isFocused) {
                        // Clicking sends an empty string through onValueChange. The field shows it
                        // only once the caller passes the new value back.
                        Image(
                            painter = painterResource(R.drawable.ic_clear),
                            contentDescription = null,
                            modifier = Modifier.clickable { onValueChange("") },
                        )
                    }
                    // The caller's trailing icon comes after the clear button, 10dp apart. Because
                    // this wrapper lambda is always non-null, CustomTextField always adds its 6dp
                    // start padding, even when both slots are empty.
                    trailingIcon?.invoke()
                }
            },
            onValueChange = onValueChange,
        )
        // The message uses the default Modifier, so it takes its own width inside the column
        // rather than width1.
        BoxTips(tips = tips, tipsColor = tipsColor)
    }
}
