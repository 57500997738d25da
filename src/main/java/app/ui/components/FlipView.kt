/*
 * Animates a layer between face-on and edge-on to hide content with a flip effect.
 */
package app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer

@Composable
fun Modifier.flipGone(gone: Boolean): Modifier {
    return composed {
        // gone true turns the layer to 90 degrees (edge-on), false to 0 (face-on), over 500 ms.
        val animatedAngle by animateFloatAsState(
            if (gone) 90f else 0f, animationSpec = tween(500), label = ""
        )
        // 应用动画角度到 graphicsLayer
        graphicsLayer {
            // Both axes take the same angle, so the layer tilts diagonally as it turns.
            rotationX = animatedAngle
            rotationY = animatedAngle
            // The distance is multiplied by density so the perspective looks the same on every
            // screen density.
            cameraDistance = 18 * density
        }
    }
}
