/*
 * Shows a blocking loading dialog: while isLoading is true, a 108dp-wide rounded card holds an
 * animated logo above a localized loading label. The logo animation runs off an infinite
 * transition whose value sets a horizontal offset that is read only at draw time. The dialog
 * cannot close itself and disappears only when the caller passes isLoading as false.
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.asFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.R
import ui.theme.AppTypography
import ui.theme.LocalThemeColors

@Composable
private fun LoadingContent(){
    // Clipping before the background makes the card's fill follow the 12dp corners.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(LocalThemeColors.current.cardBackground)
            .width(108.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .padding(top = 30.dp),
            contentAlignment = Alignment.Center
        ){
            AnimLogoName(Modifier.size(72.dp,22.dp))
        }
        Text(
            text = stringResource(R.string.loading),
            modifier = Modifier
                .padding(top = 16.dp),
            color = LocalThemeColors.current.textPrimary,
            style = AppTypography.bodyMedium
        )
    }

}

@Composable
fun LoadingDialog(
    isLoading: Boolean
){
    if(isLoading) {
        // The empty dismiss callback leaves back presses and outside taps without effect, and
        // turning off the platform default width lets the dialog wrap the fixed-width card instead
        // of stretching.
        Dialog(
            onDismissRequest = {  },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            LoadingContent()
        }

    }
}
@Composable
fun AnimLogoName(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "")
    // The value runs linearly from -1 to 1 every 2000ms and jumps back to -1 on restart, so the
    // rectangle below sweeps from one image width left of the logo to one width right of it.
    val alpha = transition.animateFloat(
        initialValue = -1f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = ""
    ).asFloatState()

    Image(
        painter = painterResource(R.drawable.anim_logo),
        contentDescription = null,
        modifier = modifier
            .drawWithCache {

                // Because it is built in the cache block, the brush is recreated only when the
                // draw size changes; its stops run diagonally from the top-left to the
                // bottom-right corner.
                val brush = Brush.linearGradient(
                    colorStops = arrayOf(
                        0.3f to Color.LightGray,
                        0.5f to Color.White,
                        0.7f to Color.LightGray,

                        ),
                    start = Offset.Zero,
                    end = Offset(size.width, size.height)
                )

                // Reading the animated value only in this draw lambda means each frame redraws the
                // image without recomposing it.
                onDrawWithContent {
                    drawContent()
                    // Slide the gradient mask horizontally across the clipped logo
                    clipRect {
                        // Example: for a 200px-wide image and a value of -0.5 the rect shifts
                        // 100px left to cover x from -100 to 100, and clipRect keeps only 0 to
                        // 100; DstIn scales the logo's pixels there by the brush's alpha.
                        translate(left = alpha.floatValue * size.width) {
                            drawRect(brush, blendMode = BlendMode.DstIn)
                        }
                    }
                }
            },
        contentScale = ContentScale.Fit
    )
}
