/*
 * Wraps caller content in a full-screen Box filled with the theme background color and adds a
 * decorative image. AccountBackGroundBox emits the content first and then a fixed 266 dp image
 * pinned to the top-end corner, so the image draws over the content there. BackGroundBox emits a
 * full-size image first, so the content draws over it.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import resources.ImageResources
import ui.theme.LocalAppColors

@Composable
fun AccountBackGroundBox(content: @Composable BoxScope.() -> Unit) {
    return Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background),
        contentAlignment = Alignment.TopStart
    ) {
        // Content comes before the image, so in the Box's draw order the logo overlaps anything
        // placed in the top-end corner.
        content()
        val logoSize = 266.dp
        Image(
            painter = painterResource(id = ImageResources.accountBackground),
            contentDescription = null,
            modifier = Modifier
                .size(logoSize)
                .align(Alignment.TopEnd),
            contentScale = ContentScale.FillBounds
        )
    }
}

@Composable
fun BackGroundBox(content: @Composable BoxScope.() -> Unit) {
    // 创建一个填满的Box，背景使用主题颜色
    Box(
        modifier = Modifier.fillMaxSize().background(LocalAppColors.current.background),
        contentAlignment = Alignment.TopStart
    ) {
        // 添加背景图片
        Image(
            painter = painterResource(id = ImageResources.background),
            contentDescription = null, // 装饰性元素的描述
            modifier = Modifier.fillMaxSize(), // 图片填充整个Box
            contentScale = ContentScale.FillWidth // 按宽度缩放图片
        )
        // Content comes after the full-size image, so it is painted on top of it.
        content()
    }
}
