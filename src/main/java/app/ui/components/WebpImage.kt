/*
 * Draws a bean's image cropped with a blur-hash placeholder, and when `needWebP` is true, layers a
 * second image from its webp URL on top using the same modifier.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import app.image2.ImageLoaders
import com.fennovia.data.model.VideoTemplateBean
import androidx.compose.ui.graphics.FilterQuality

@Composable
fun WebpImage(
    modifier: Modifier,
    needWebP: Boolean,
    bean: VideoTemplateBean
) {
    Image(
        painter = ImageLoaders.rememberCacheBlurAsyncImage(
            bean.imgUrl,
            blurHash = if (bean.blurHash.isNullOrBlank()) {
                "LKDvQF?cS5a|~VtRx]xtIUWBt7t7"
            } else {
                bean.blurHash
            }
        ), contentDescription = null, modifier = modifier,
        contentScale = ContentScale.Crop
    )
    if (needWebP) {
        // Drawn after the first image with the same modifier, so it covers it; a null `webpUrl` is
        // passed as an empty string.
        Image(
            painter = ImageLoaders.rememberCacheAsyncImage(
                bean.webpUrl ?: "",
                filterQuality = FilterQuality.High
            ), contentDescription = null, modifier = modifier,
            contentScale = ContentScale.Crop
        )
    }
}
