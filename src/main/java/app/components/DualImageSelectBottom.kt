/*
 * Renders a two-slot image picker row with tip bubbles and a generate button, while the chosen
 * URIs stay with the caller: they arrive as uri1/uri2 and leave through onUri1Select/onUri2Select.
 * DualImageSelectBottom keeps two picker launchers and two highlight flags. A successful pick
 * clears that slot's flag and reports the URI string, and removing an image reports null. The
 * button can always be tapped. When both URIs are non-blank it calls onGenerate; otherwise it
 * raises the flag of the first missing slot, which ImageSelect shows by switching its corner icon.
 * The two CustomPop bubbles crossfade in turn, so the second tip only appears once the first image
 * is set.
 */
package app.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import app.image2.ImageLoaders
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.rememberMultiImageSelectLauncher
import ui.theme.LocalAppColors
import ui.theme.buttonTextStyle
import ui.theme.tipTextStyle

/**
 * 通用的图片选择项：
 *
 * - 带圆角背景、占位图标、右上角状态/清除图标；
 * - 与 uri1 / uri2 的状态彻底解耦，通过入参和回调与外部状态交互。
 *
 * 这里的命名相对“中性”，不出现 first / second 等和业务强绑定的字眼：
 * - 用 [highlighted] 表示“需要高亮提示的选择项”；
 * - 用 [showClear] 决定右上角使用哪一组图标；
 * - 用 [onClick] / [onRemove] 表达具体行为。
 */
@Composable
private fun ImageSelect(
    modifier: Modifier = Modifier,
    highlighted: Boolean,
    uri: String?,
    enabled: Boolean,
    showClear: Boolean = true,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {
    // The corner icon sits in this unclipped outer Box rather than in the clipped 60dp tile. Its
    // offset of 10dp right and 10dp up can therefore draw past the tile's rounded corners.
    Box(
        modifier = modifier
    ) {
        // Tapping the tile opens a picker only when enabled is true; both call sites pass true.
        Box(
            modifier =
                Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0x1AFFFFFF))
                    .clickable(enabled = enabled) { onClick() },
            contentAlignment = Alignment.Center
        ) {
            //未选择图片时显示的占位图标
            if (uri.isNullOrBlank()) {
                // This icon is composed before the full-size async image below, so that image is
                // drawn over it. For a null URI the loader receives null; a blank but non-null
                // string is still converted with toUri().
                Image(
                    modifier = Modifier.size(40.dp),
                    painter = painterResource(DrawableIds.drawableH),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds
                )
            }
            //图片显示
            Image(
                painter = ImageLoaders.rememberCacheAsyncImage(uri?.let { it.toUri() },contentScale = ContentScale.Crop),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        //右上角图标，已选择图片时可点击清除
        if (showClear){
            // The removal tap is enabled only for a non-blank URI, so tapping the icon on an empty
            // slot does nothing. A selected slot always uses E; only the unselected icons depend
            // on showClear and highlighted.
            Image(
                painter = painterResource(
                    when {
                        // 已选择：用 E
                        !uri.isNullOrBlank() -> DrawableIds.drawableE

                        // 未选择 + 高亮	：用 B
                        highlighted -> DrawableIds.drawableB

                        // 未选择 + 不高亮	：用 A
                        else -> DrawableIds.drawableA
                    }
                ),
                contentDescription = null,
                modifier =
                    Modifier
                        .offset(x = 10.dp, y = -10.dp)
                        .align(Alignment.TopEnd)
                        .size(20.dp)
                        .clickable(
                            enabled = !uri.isNullOrBlank()
                        ) { onRemove() },
                contentScale = ContentScale.FillBounds
            )
        } else{
            // Same layout as the branch above with a different unselected pair. For example, uri =
            // null, highlighted = true and showClear = false resolves to D.
            Image(
                painter = painterResource(
                    when {
                        // 已选择：用 E
                        !uri.isNullOrBlank() -> DrawableIds.drawableE

                        // 未选择 + 高亮	：用 D
                        highlighted -> DrawableIds.drawableD

                        // 未选择 + 不高亮	：用 C
                        else -> DrawableIds.drawableC
                    }
                ),
                contentDescription = null,
                modifier =
                    Modifier
                        .offset(x = 10.dp, y = -10.dp)
                        .align(Alignment.TopEnd)
                        .size(20.dp)
                        .clickable(
                            enabled = !uri.isNullOrBlank()
                        ) { onRemove() },
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * 自定义按钮：
 *
 * - [isEnabled] 只影响显示透明度，按钮本身始终可点击；
 * - 只暴露一个 [onClick] lambda，由调用方决定业务逻辑；
 * - 按下时文字变为半透明。
 *
 * @param text 按钮文字
 * @param modifier 外层 Box 的修饰符
 * @param shape 按钮的裁剪形状
 * @param isEnabled 是否可用（false 时显示为半透明）
 * @param onClick 纯手势回调，不做任何业务判断
 */
@Composable
private fun DualCustomGradientButton(
    text: String,
    modifier: Modifier = Modifier.fillMaxWidth().height(48.dp),
    shape: RoundedCornerShape = RoundedCornerShape(20.dp),
    isEnabled: Boolean = true,
    onClick: () -> Unit
) {
    // The same source is passed to clickable below, so presses on the button drive isPressed and
    // therefore the text alpha.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = modifier
        .clip(shape)
        .graphicsLayer {
            // This dims the whole layer, background image included, and stacks with the pressed
            // text alpha. Disabled and pressed together give the text an effective 0.6 × 0.6 =
            // 0.36.
            alpha = if (isEnabled) 1f else 0.6f
        }
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = true,
            onClick = onClick
        )
    ) {
        // matchParentSize stretches the background to the Box without adding to the Box's own
        // size, so the Row below determines the measured size.
        Image(
            painter = painterResource(DrawableIds.drawableLowerD),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        // When the caller sets only a height, as DualImageSelectBottom does, the button's width is
        // the text width plus 16dp of padding on each side.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text alpha drops to 0.6 only while a press is active on the shared interaction
            // source.
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = buttonTextStyle.copy(
                    color = LocalAppColors.current.buttonText.copy(alpha = if (isPressed) 0.6f else 1f),
                    fontWeight = FontWeight(510)
                )
            )
        }
    }
}

//气泡
@Composable
private fun CustomPop(visible: Boolean,  modifier: Modifier, title: String,) {

    // When visible is false the content is empty, and the modifier is applied only inside the
    // shown Column. A hidden bubble therefore takes no layout space once the fade ends.
    Crossfade(
        targetState = visible, label = "",
        content = { show ->
            if (show) {
                Column(
                    modifier = modifier,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // The green pill holds the icon and the tip text with a 2dp gap.
                    Row(
                        modifier = Modifier
                            .background(Color.Green, RoundedCornerShape(8.dp))
                            .padding(5.dp, 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ){
                        Image(painter = painterResource(DrawableIds.drawableG), contentDescription = null)
                        Text(
                            text = title,
                            style = tipTextStyle.copy(
                                color = Color.Black,
                                fontSize = 11.sp,
                                letterSpacing = 0.sp,
                                lineHeight = 11.5.sp
                            )
                        )
                    }
                    // A second drawable is placed directly under the pill, inset 16dp from its
                    // start.
                    Image(
                        painter = painterResource(DrawableIds.drawableLowerD0),
                        contentDescription = null,
                        modifier = Modifier.padding(start = 16.dp)
                    )
                }
            }
        }
    )
}

/**
 * 通用的“双大图选择”主区域：
 *
 * - 不直接以 first/second 的方式命名，而是使用 uri1/uri2 表达通用的“图片 1 / 图片 2”语义；
 * - 依赖封装好的 [ImageSelect]，并让两张图并排展示；
 * - 提供通用的“生成”按钮；
 * - 不关心具体在业务中扮演什么角色。
 */
@Composable
fun DualImageSelectBottom(
    modifier: Modifier,
    uri1: String?,
    uri2: String?,

    onUri1Select: (String?) -> Unit,
    onUri2Select: (String?) -> Unit,

    uri1Tips: String,
    uri2Tips: String,

    onGenerate: () -> Unit
) {
    // 图片未选择时点击生成，用于高亮提示对应的选择项
    val isFirstSame = remember { mutableStateOf(false) }
    // These flags live only in this composable. They are set by the generate button and cleared
    // only when a pick returns a non-null URI. Removing an image or changing the URI from outside
    // leaves them as they are.
    val isSecondSame = remember { mutableStateOf(false) }


    // 创建两个独立的图片选择器实例
    val firstImagePickerLauncher =
        rememberMultiImageSelectLauncher { selectedUri ->
            if (selectedUri != null) {
                // 取消高亮
                isFirstSame.value = false
                // A cancelled pick (null) changes neither the URI nor the highlight.
                onUri1Select(selectedUri.toString())
            }
        }
    // This launcher is separate from the first one, so each callback knows which slot to update.
    val secondImagePickerLauncher =
        rememberMultiImageSelectLauncher { selectedUri ->
            if (selectedUri != null) {
                isSecondSame.value = false
                onUri2Select(selectedUri.toString())
            }
        }



    // 生成按钮启用条件：两张图片都已选择
    // 派生 boolean，减少不必要的比较
    val isCompleted by remember(uri1, uri2) {
        // Because uri1 and uri2 are the remember keys, a fresh derived state is built whenever
        // either value changes.
        derivedStateOf {
            !uri1.isNullOrBlank() && !uri2.isNullOrBlank()
        }
    }
    // Spacing is 3dp between children, and the tip strip adds another 8dp of bottom padding.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部：可选的“建议/提示”条
        Box(
            modifier = Modifier
                .padding(bottom = 8.dp)
                .fillMaxWidth()
                .height(30.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            // Both bubbles share this Box, aligned BottomStart. Their conditions exclude each
            // other, so at most one is shown, and none is shown when both images are set.
            CustomPop(
                visible = uri1.isNullOrBlank(),
                modifier = Modifier.padding(start = 12.dp),
                title = uri1Tips
            )
            // For example, uri1 set and uri2 null shows this bubble, 82dp in from the start.
            CustomPop(
                visible = !uri1.isNullOrBlank() && uri2.isNullOrBlank(),
                modifier = Modifier.padding(start = 82.dp),
                title = uri2Tips
            )
        }


        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // The first slot passes showClear = true and the second passes false, which picks the
            // A/B or C/D icon pair for empty slots.
            ImageSelect(
                highlighted = isFirstSame.value,
                showClear = true,
                uri = uri1,
                enabled = true,
                onClick = { firstImagePickerLauncher(emptyList()) },
                onRemove = {
                    // uri重新置空
                    onUri1Select(null)
                }
            )

            // This 14dp gap separates the two 60dp tiles.
            Spacer(modifier = Modifier.width(14.dp))
            ImageSelect(
                highlighted = isSecondSame.value,
                showClear = false,
                uri = uri2,
                enabled = true,
                onClick = { secondImagePickerLauncher(emptyList()) },
                onRemove = {
                    // uri重新置空
                    onUri2Select(null)
                }
            )

            // The weight lets this Box take the rest of the row's width, pushing the button to the
            // end.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterEnd
            ) {
                // isEnabled only dims the button. The tap still reaches onClick, which decides
                // what to do.
                DualCustomGradientButton(
                    text = stringResource(StringIds.stringE),
                    modifier = Modifier.height(48.dp),
                    shape = RoundedCornerShape(50),
                    isEnabled = isCompleted,
                    onClick = {
                        // 未选全时高亮提示缺少的那一张
                        if (isCompleted) {
                            // onGenerate runs only when both URIs are non-blank.
                            onGenerate()
                        } else if (!uri1.isNullOrBlank()) {
                            // Reached when uri1 is set and uri2 is missing, so the second slot
                            // gets highlighted.
                            isSecondSame.value = true
                        } else {
                            isFirstSame.value = true
                        }
                    }
                )
            }
        }
    }
}
