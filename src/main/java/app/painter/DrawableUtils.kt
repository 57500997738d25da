/*
 * Shared helpers for DrawablePainter: they turn a drawable's intrinsic dimensions into a Compose
 * Size and supply one main-thread Handler.
 */
package app.painter

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.geometry.Size
import kotlin.LazyThreadSafetyMode

internal object DrawableUtils {

    /**
     * Created on first use, with no synchronization.
     */
    private val handler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }

    fun getIntrinsicSize(drawable: Drawable): Size {
        return when {
            // Any negative dimension, such as the -1 from drawables without a natural size, yields
            // Size.Unspecified.
            drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0 -> {
                Size(drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            }
            else -> Size.Unspecified
        }
    }

    fun getMainHandler(): Handler = handler
}
