/*
 * Builds the app's Compose buttons from theme colours in LocalAppColors. Most variants remember a
 * MutableInteractionSource and read its pressed state to pick a colour or alpha, and any of them
 * can show a spinner before the label while loading. PrimaryButton and ModalBottomButton wrap
 * Material's Button. The others build their own Box or Row with a clickable that has no
 * indication, so pressing only changes colour or alpha. The gradient variants stretch a drawable
 * behind the label, and the flash variants run an endless -1 to 1 animation that slides a diagonal
 * white band across the button.
 */
package app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.asFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.R
import ui.theme.ButtonTextStyle
import ui.theme.LabelTextStyle
import ui.theme.LocalAppColors

/**
 * Material Button coloured from LocalAppColors: while pressed, the container switches to
 * primaryPressed and the content to white at 60% alpha.
 */
@Composable
fun PrimaryButton(
    text: String,
    style: TextStyle = ButtonTextStyle,
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(10.dp),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // The same source is passed to Button below, so Button's press events drive isPressed.
    // Remembering it keeps one source across recompositions, so the pressed state is not lost.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Recomputed on every recomposition that isPressed triggers. The disabled pair also covers
    // loading, because loading disables the button further down.
    val colors = ButtonDefaults.buttonColors(
        containerColor = if (isPressed) LocalAppColors.current.primaryPressed else LocalAppColors.current.primary,
        contentColor = if (isPressed) LocalAppColors.current.white.copy(alpha = 0.6f) else LocalAppColors.current.white,
        disabledContainerColor = LocalAppColors.current.disabled,
        disabledContentColor = LocalAppColors.current.white
    )
    Button(
        onClick = onClick,
        modifier = modifier,
        // A loading button cannot be clicked again
        enabled = enabled && !loading,
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
        interactionSource = interactionSource
    ) {
        // The spinner sits before the label and the label stays visible, so the button keeps its
        // text while loading; the 6dp end padding separates the two.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(19.dp),
                color = LocalAppColors.current.white.copy(alpha = 0.6f),
                strokeWidth = 2.dp
            )
        }
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = style
        )
    }
}

/**
 * Built as a Row rather than a Material Button. With indication = null there is no ripple, so the
 * background alpha is the only press feedback.
 */
@Composable
fun WhiteButton(
    text: String,
    style: TextStyle,
    shape: Shape = RoundedCornerShape(10.dp),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Pressed and disabled both give 80% white; only an enabled, unpressed button is fully opaque
    // white.
    val backgroundColor = if (isPressed) {
        LocalAppColors.current.white.copy(alpha = 0.8f)
    } else if (enabled) {
        LocalAppColors.current.white
    } else {
        LocalAppColors.current.white.copy(alpha = 0.8f)
    }
    // The caller's modifier comes first, so its size applies outside the clip. Clip comes before
    // background so the fill follows the shape, and padding comes after clickable so the padded
    // area still takes taps.
    Row(
        modifier = Modifier
            .then(modifier)
            .clip(shape)
            .background(backgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Primary at 60% alpha so the spinner shows against the white background.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(19.dp),
                color = LocalAppColors.current.primary.copy(alpha = 0.6f),
                strokeWidth = 2.dp
            )
        }
        // A label with no colour (or brush) of its own is dark, to read on the white.
        Text(
            text = text,
            color = style.color.takeOrElse { LocalAppColors.current.black2A1F2B },
            textAlign = TextAlign.Center,
            style = style
        )
    }
}

/**
 * Lays a point icon and count over a PrimaryGradientButton. The Box takes its size from the
 * caller's modifier (by default full width, 48dp high), and the count row sits 32dp in from the
 * end edge.
 */
@Composable
fun PointPrimaryGradientButton(
    text: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(48.dp),
    points: Int,
    shape: RoundedCornerShape = RoundedCornerShape(50),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    style: TextStyle = ButtonTextStyle,
    loading: Boolean = false,
    enabled: Boolean = true,
    leadingIcon: @Composable () -> Unit = {},
    onClick: () -> Unit
) {
    Box(modifier = modifier) {
        // matchParentSize makes the button fill the Box without deciding the Box's size. Being
        // declared first, it is drawn beneath the point row.
        PrimaryGradientButton(
            text = text,
            modifier = Modifier.matchParentSize(),
            shape = shape,
            contentPadding = contentPadding,
            style = style,
            loading = loading,
            enabled = enabled,
            leadingIcon = leadingIcon,
            onClick = onClick
        )
        // Point count shown at the end of the button
        Row(
            modifier = Modifier
                .padding(end = 32.dp)
                .align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_point),
                contentDescription = null
            )
            // For example, points = 120 shows "120". Its alpha follows only enabled (0.6 when
            // disabled), not the pressed state the label uses.
            Text(
                text = points.toString(),
                style = LabelTextStyle.copy(
                    color = Color.White.copy(alpha = if (!enabled) 0.6f else 1f),
                    fontWeight = FontWeight(510)
                )
            )
        }
    }
}

/**
 * A Box clipped to the shape, with a stretched drawable as its background and a centred row
 * holding the spinner, the icon and the label. Clicks come from clickable with no indication, so
 * the label's alpha is the only press feedback.
 */
@Composable
fun PrimaryGradientButton(
    text: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(48.dp),
    shape: RoundedCornerShape = RoundedCornerShape(50),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    style: TextStyle = ButtonTextStyle,
    loading: Boolean = false,
    enabled: Boolean = true,
    leadingIcon: @Composable () -> Unit = {},
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = modifier
            .clip(shape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
    ) {
        // FillBounds stretches the drawable to whatever size the Box has. The graphicsLayer alpha
        // dims it to 60% when disabled without changing the row above it.
        Image(
            painter = painterResource(R.drawable.bg_gradient_button),
            contentDescription = null,
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    alpha = if (enabled) 1f else 0.6f
                },
            contentScale = ContentScale.FillBounds
        )
        // contentPadding goes on the inner row, not the Box, so the clickable area stays the whole
        // clipped Box.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .size(19.dp),
                    color = LocalAppColors.current.white.copy(alpha = 0.6f),
                    strokeWidth = 2.dp
                )
            }
            // Drawn after the spinner and before the label; the default draws nothing.
            leadingIcon()
            // Replaces any colour in style: white at full alpha only when enabled and not pressed,
            // and 60% in every other case.
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = style.copy(
                    color = LocalAppColors.current.white.copy(alpha = if (!isPressed && enabled) 1f else 0.6f),
                    fontWeight = FontWeight(510)
                )
            )
        }
    }
}

/**
 * Transparent Material Button whose content uses textPrimary, or the theme's disabled colour when
 * disabled.
 */
@Composable
fun ModalBottomButton(
    text: String,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(20.dp),
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // fillMaxWidth is appended after the caller's modifier, so it fills whatever width that
    // modifier leaves.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = LocalAppColors.current.textPrimary,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = LocalAppColors.current.disabled
        )
    ) {
        // The spinner is 21dp here against 19dp in the other buttons, tinted textPrimary at 60%
        // alpha.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(21.dp),
                color = LocalAppColors.current.textPrimary.copy(alpha = 0.6f),
                strokeWidth = 2.dp
            )
        }
        // No colour is set here, so the label takes the Button's content colour unless
        // ButtonTextStyle carries one of its own.
        Text(
            text = text,
            style = ButtonTextStyle.copy(fontWeight = FontWeight(510))
        )
    }
}

/**
 * Renders a WhiteButton and adds, through the modifier it passes in, a white band that sweeps
 * across the button without end.
 */
@Composable
fun PrimaryGradientFlashButton(
    text: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(48.dp),
    shape: RoundedCornerShape = RoundedCornerShape(50),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    style: TextStyle,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Runs linearly from -1 to 1 over 2500ms, then jumps back to -1. The value is read only inside
    // draw lambdas, so each frame redraws without recomposing. At -1 the band is shifted a full
    // width left, off the button; at 0 it is centred; at 1 it is a full width right.
    val shineProgress by rememberInfiniteTransition(label = "").animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    ).asFloatState()

    // The clip comes before drawWithCache, so the shifted band is cut to the button's shape.
    // WhiteButton's own clip comes after this modifier and so does not cover the band.
    WhiteButton(
        text = text,
        style = style,
        shape = shape,
        contentPadding = contentPadding,
        modifier = modifier
            .clip(shape)
            .drawWithCache {
                // Built in the cache block, so the brush is rebuilt only when the size changes,
                // not on every frame. Along the diagonal from top-left to bottom-right it is
                // transparent up to 0.2, peaks at 50% white at 0.5 and is transparent again from
                // 0.8.
                val brush = Brush.linearGradient(
                    0.2f to Color.Transparent,
                    0.5f to Color.White.copy(alpha = 0.5f),
                    0.8f to Color.Transparent,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, size.height)
                )
                onDrawWithContent {
                    // Content is drawn first so the band is laid over it.
                    drawContent()
                    // Sweep the shine horizontally across the content
                    translate(left = shineProgress * size.width) {
                        drawRect(brush = brush, blendMode = BlendMode.SrcIn)
                    }
                }
            },
        loading = loading,
        enabled = enabled,
        onClick = onClick
    )
}

/**
 * Gradient-background button like PrimaryGradientButton, with the sweeping shine and an arrow
 * after the label that moves in step with the shine. It has no contentPadding parameter, and the
 * row is only centred.
 */
@Composable
fun PrimaryDGradientFlashButton(
    text: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(48.dp),
    shape: RoundedCornerShape = RoundedCornerShape(50),
    style: TextStyle = ButtonTextStyle,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val shineProgress by rememberInfiniteTransition(label = "").animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    ).asFloatState()
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The clip comes first so both the shine and the click area follow the shape; clickable has no
    // indication, so the label's alpha is the press feedback.
    Box(
        modifier = modifier
            .clip(shape)
            .drawWithCache {
                val brush = Brush.linearGradient(
                    0.2f to Color.Transparent,
                    0.5f to Color.White.copy(alpha = 0.5f),
                    0.8f to Color.Transparent,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, size.height)
                )
                onDrawWithContent {
                    drawContent()
                    // Sweep the shine horizontally across the content
                    translate(left = shineProgress * size.width) {
                        drawRect(brush = brush, blendMode = BlendMode.SrcIn)
                    }
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
    ) {
        // Stretched to fill the Box and dimmed to 60% when disabled, the same as in
        // PrimaryGradientButton.
        Image(
            painter = painterResource(R.drawable.bg_gradient_button),
            contentDescription = null,
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer {
                    alpha = if (enabled) 1f else 0.6f
                },
            contentScale = ContentScale.FillBounds
        )
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tinted white at 60% alpha, matching the dimmed label.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .size(19.dp),
                    color = LocalAppColors.current.white.copy(alpha = 0.6f),
                    strokeWidth = 2.dp
                )
            }
            // The label is white at full alpha only when enabled and not pressed, otherwise at
            // 60%.
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = style.copy(
                    color = LocalAppColors.current.white.copy(alpha = if (!isPressed && enabled) 1f else 0.6f),
                    fontWeight = FontWeight(510)
                )
            )
            // graphicsLayer works in pixels, so 5dp is converted with the current density. At
            // density 2 that gives 10px, and the arrow travels from -10px to +10px and then jumps
            // back when the animation restarts.
            val arrowDistance = with(LocalDensity.current) { 5.dp.toPx() }
            // Arrow nudges back and forth in step with the shine
            Image(
                painter = painterResource(R.drawable.ic_button_arrow),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .graphicsLayer {
                        // The progress is read in the layer block, so each frame moves only the
                        // layer, with no recomposition or relayout.
                        translationX = arrowDistance * shineProgress
                    }
            )
        }
    }
}

/**
 * [PrimaryGradientButton] under the parameter names most screens use. A given [brush] is painted
 * under the gradient background, inside the button's shape.
 */
@Composable
fun primaryGradientButton(
    text: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .height(48.dp),
    shape: RoundedCornerShape = RoundedCornerShape(50),
    padding: PaddingValues = PaddingValues(0.dp),
    textStyle: TextStyle = ButtonTextStyle,
    brush: Brush? = null,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    icon: @Composable () -> Unit = {},
    onClick: () -> Unit
) = PrimaryGradientButton(
    text = text,
    modifier = if (brush != null) modifier.clip(shape).background(brush) else modifier,
    shape = shape,
    contentPadding = padding,
    style = textStyle,
    loading = isLoading,
    enabled = enabled,
    leadingIcon = icon,
    onClick = onClick
)
