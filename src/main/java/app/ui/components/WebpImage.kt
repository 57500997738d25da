package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import app.image2.ImageLoaders
import com.fennovia.data.model.VideoTemplateBean
import n2.g2_2

@Composable
fun WebpImage(
    modifier: Modifier,
    needWebP: Boolean,
    bean: VideoTemplateBean
) {
    // The static image is always drawn, and a fixed blur hash is used when the bean has none.
    Image(
        painter = ImageLoaders.rememberImagePainter(
            bean.imgUrl,
            blurHash = if (bean.blurHash.isNullOrBlank()) {
                "LKDvQF?cS5a|~VtRx]xtIUWBt7t7"
            } else {
                bean.blurHash
            },
            listener = null
        ), contentDescription = null, modifier = modifier,
        contentScale = ContentScale.a.a()
    )
    if (needWebP) {
        // Uses the same modifier and is drawn after the static image, so it covers that image.
        Image(
            painter = ImageLoaders.rememberWebpPainter(
                bean.webpUrl ?: "",
                listener = null,
                downSample = g2_2.a.a()
            ), contentDescription = null, modifier = modifier,
            contentScale = ContentScale.a.a()
        )
    }
}
