/*
 * Shows home banners in an auto-advancing horizontal pager, or a fixed default image when there
 * are none, and routes taps to the callback matching each banner's action type. The pager fakes an
 * endless loop by using a huge page count and mapping each page index back into the list with a
 * modulo. A coroutine started in the effect advances one page every few seconds, skips a turn
 * while the user is dragging, and blocks manual swipes during its own animation. A gradient strip
 * fades the bottom of the banner area into the theme background.
 */
package app.home.components

import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import app.home.R
import app.image2.ImageLoaders.rememberCacheAsyncImage as coilCacheAsyncImageUrl
import com.fennovia.data.model.BannerBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.theme.LocalAppColors

@Composable
fun CarouselView(
    modifier: Modifier = Modifier,
    scope: CoroutineScope = rememberCoroutineScope(), // 协程作用域，用于控制自动滚动
    onWebUrl: (String) -> Unit,
    onImageToVideo: () -> Unit,
    onTextToVideo: () -> Unit,
    onVideoxtend: () -> Unit,
    onSwapFace: () -> Unit,
    onTemplateVideo: (BannerBean) -> Unit,
    list: List<BannerBean>?,
) {
    Box(modifier = modifier) {
        // A null or empty list takes this branch, so the pager and the auto-scroll job are never
        // created.
        if (list.isNullOrEmpty()) {
            Image(
                painterResource(R.drawable.home_banner_default),
                contentDescription = null, modifier = Modifier.matchParentSize().clickable {
                    // Tapping the placeholder always leads to image-to-video.
                    onImageToVideo()
                },
                contentScale = ContentScale.Crop
            )
        } else {
            val infinitePageCount = Int.MAX_VALUE // 模拟无限滚动，避免用户快速滑到头
            // Starting at Int.MAX_VALUE / 2 = 1073741823 leaves about a billion pages to swipe
            // either way; with three banners, 1073741823 % 3 = 0, so the first banner shows first.
            val pagerState = rememberPagerState(
                initialPage = infinitePageCount / 2, // 初始页在中间
                pageCount = { infinitePageCount }
            )

            // 自动滚动状态标志，避免与用户滑动冲突
            val isAutoScrolling = remember { mutableStateOf(true) }

            // Manual swiping depends on isAutoScrolling, which the job below sets to false only
            // while its own animation runs.
            HorizontalPager(
                state = pagerState, modifier = Modifier.fillMaxSize(),
                userScrollEnabled = isAutoScrolling.value
            ) { pageIndex ->
                list.getOrNull(pageIndex % list.size)?.let { bean ->
                    Image(
                        coilCacheAsyncImageUrl(
                            if (bean.img_url.isBlank()) bean.videoTemplateBean?.imgUrl
                                ?: "" else bean.img_url,
                            contentScale = ContentScale.Crop
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable {
                                // 按 action_type 分发点击事件
                                when (bean.action_type) {
                                    // Unlisted action_type values make the tap do nothing.
                                    2 -> onWebUrl(bean.url)
                                    // Type 8 opens the template flow only when a template is
                                    // attached, and otherwise falls back to image-to-video.
                                    8 -> if (bean.videoTemplateBean == null) onImageToVideo() else onTemplateVideo(bean)
                                    11 -> onImageToVideo()
                                    12 -> onTextToVideo()
                                    18 -> onVideoxtend()
                                    19 -> onSwapFace()
                                }
                            },
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // 精准控制自动滚动
            val isUserScrolling =
                pagerState.interactionSource.collectIsDraggedAsState() // 实时监听用户拖动状态
            // The Unit key runs this effect once for as long as the pager stays composed, so a
            // later change to the list does not restart the job.
            DisposableEffect(Unit) {
                // The job runs in the supplied scope, so the cancel in onDispose is what stops it,
                // even when the caller's scope lives on.
                val autoScrollJob = scope.launch {
                    // 首次先滚动到已停留的页
                    pagerState.animateScrollToPage(pagerState.settledPage)

                    delay(3000) // 首次延迟3秒
                    // The loop only ends when the job is cancelled; a drag in progress makes it
                    // skip that tick and check again three seconds later.
                    while (true) {
                        // 仅当用户未拖动时才触发自动滚动，避免冲突
                        if (!isUserScrolling.value) {
                            // 禁用用户滑动，防止自动动画中断
                            isAutoScrolling.value = false

                            // 目标页：防溢出（到达int最大值时回到第0页）
                            val nextPage =
                                if (pagerState.currentPage == infinitePageCount) 0 else pagerState.currentPage + 1
                            // 自动滚动动画：500ms平滑效果
                            pagerState.animateScrollToPage(
                                page = nextPage,
                                animationSpec = tween(durationMillis = 500)
                            )

                            // 滚动完成后恢复滑动权限
                            isAutoScrolling.value = true
                        }
                        // 延迟3秒后再次检查（循环间隔）
                        delay(3000)
                    }
                }
                // Cancelling here ends the loop when the pager leaves composition or the list
                // becomes empty.
                onDispose { autoScrollJob.cancel() } // 销毁时取消任务
            }
        }
        // Declared last in the Box, so it is drawn over the default image and the pager alike,
        // fading the bottom 30% of the height into the theme background.
        Spacer(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.3f)
                .background(Brush.verticalGradient(listOf(Color.Transparent, LocalAppColors.current.background)))
        )
    }
}
