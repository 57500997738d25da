package app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer

/** Fades and scales the element in while [visible] is true, and out again when it turns false. */
fun Modifier.animateAppear(visible: Boolean): Modifier = composed {
    val fraction by animateFloatAsState(if (visible) 1f else 0f, label = "appear")
    graphicsLayer {
        alpha = fraction
        scaleX = fraction
        scaleY = fraction
    }
}
