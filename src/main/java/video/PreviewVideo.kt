/*
 * Provides composition locals with zero-geometry defaults, plus a remembered helper that turns a
 * blur hash into a drawable; each default is built only when no provider supplies a value.
 */
package video

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import app.ui.components.BlurHashDecoder
import android.util.LruCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

val LocalImageLoader = compositionLocalOf { defaultImageLoader() }
val LocalImageDecoder = compositionLocalOf { defaultImageDecoder() }
val blurHashCache = LruCache<String, Bitmap>(5)

@Composable
fun rememberBlurHashBitmap(
    resource: Resources,
    blurHash: String?,
): BitmapDrawable? =
    remember(blurHash) {
        // Decoded at 20 by 20 pixels and recomputed only when blurHash changes; a null decode
        // result gives a null drawable.
        blurHash
            .let {
                return@let BlurHashDecoder.decode(
                    it,
                    20,
                    20,
                )
            }?.let { BitmapDrawable(resource, it) }
    }

fun defaultImageDecoder() = Offset.Zero

fun defaultImageLoader(): Rect = Rect.Zero
