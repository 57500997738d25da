/*
 * Provides two card containers that draw a drawable background cropped to fill the box. The
 * caller's content is then placed on top in the same BoxScope. The large card clips to 16dp
 * rounded corners. The small card does not clip, so its outline comes only from the passed
 * modifier.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun PrimaryLargeCard(
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier.clip(RoundedCornerShape(16.dp))
    ) {
        Image(
            painter = painterResource(id = res.Drawables.largeCardBackground),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        // Drawn after the image, so the content sits above the background.
        content()
    }
}

/**
 * 公用主题小尺寸卡片
 */
@Composable
fun PrimarySmallCard(
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
    ) {
        Image(
            painter = painterResource(id = res.Drawables.smallCardBackground),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        content()
    }
}
