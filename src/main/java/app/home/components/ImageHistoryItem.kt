/*
 * Renders one card in a generation history list, for both image and video entries, and picks a
 * polling, success or failed layout from the entry's finalStatus (0, 1 or 2). The two public
 * composables map their bean's fields onto the same private Polling, Success and Failed layouts,
 * then draw HistoryName over the bottom of the card. Polling calls the caller's start-monitoring
 * callback when it enters composition and the stop callback when it leaves, so moving away from
 * status 0, or removing the card, ends monitoring. While polling, a LaunchedEffect loop in
 * PollingCountDown writes countdown text into state held by Polling, and each change to that text
 * is what re-checks the deadline. Clicks go back to the caller as callbacks, except copying a link
 * and showing the error toast, which are handled here.
 */
package app.home.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.analytics.AnalyticsTracker
import app.image2.BlurTransformation
import app.image2.ClipboardUtils
import app.image2.ImageLoaders
import app.res.common.CommonDrawableIds
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.ToastUtils as ToastHelper
import app.ui.components.primaryGradientButton
import ui.theme.BodyTextStyle
import ui.theme.LocalAppColors
import ui.theme.TitleTextStyle
import com.fennovia.data.model.ImageHistoryBean
import com.fennovia.data.model.VideoHistoryBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.Locale

@Composable
fun ImageHistoryItem(
    modifier: Modifier,
    enabled: Boolean,
    onProduct: () -> Unit,
    imageHistoryBean: ImageHistoryBean,
    onRetry: (ImageHistoryBean) -> Unit,
    onMenu: (ImageHistoryBean) -> Unit,
    onVideoPreview: (ImageHistoryBean) -> Unit,
    onStartMonitor: (ImageHistoryBean) -> Unit,
    onStopMonitor: (ImageHistoryBean) -> Unit
) {
    // Keyed on the bean, so a new bean instance is read again. Within one bean it re-evaluates
    // only when finalStatus is backed by snapshot state.
    val status = remember(imageHistoryBean) { derivedStateOf { imageHistoryBean.finalStatus } }
    val context = LocalContext.current
    Box(
        modifier = modifier
    ) {
        // A finalStatus other than 0, 1 or 2 draws no state layout, so only the name overlay
        // remains, and only when its text is not blank.
        when (status.value) {
            0 -> {
                // The user's uploaded image takes priority over the template image. If both are
                // null or blank, Polling shows the placeholder drawable.
                val imgUrl = imageHistoryBean.userParams?.imgUrl ?: imageHistoryBean.templateImgUrl
                // The start and stop lambdas bind this bean so that Polling needs no knowledge of
                // it. They fire when Polling enters and leaves composition, not on each
                // recomposition.
                Polling(
                    modifier = Modifier.matchParentSize(),
                    enabled = enabled,
                    onProduct = onProduct,
                    createAt = imageHistoryBean.createAt,
                    imgUrl = imgUrl,
                    onStart = {
                        onStartMonitor(imageHistoryBean)
                    },
                    onStop = {
                        onStopMonitor(imageHistoryBean)
                    }
                )
            }

            1 -> {
                // The copy action sends the analytics event first, then puts finalImageUrl on the
                // clipboard using the context read above.
                Success(
                    modifier = Modifier.matchParentSize(),
                    isEdge = imageHistoryBean.isEdge == 1,
                    imgUrl = imageHistoryBean.finalImageUrl,
                    onCopyLink = {
                        AnalyticsTracker.trackEvent(
                            "Library", "NSFW_Video_CpoyLink"
                        )
                        ClipboardUtils.copyToClipboard(context, imageHistoryBean.finalImageUrl)
                    },
                    onMenu = {
                        onMenu(imageHistoryBean)
                    },
                    onPreview = {
                        onVideoPreview(imageHistoryBean)
                    }
                )
            }

            2 -> {
                Failed(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable {
                            // The toast is attached to the whole card. A tap anywhere outside the
                            // menu icon shows finalError, because the inner clickables handle
                            // their own taps first.
                            ToastHelper.show(imageHistoryBean.finalError)
                        },
                    imgUrl = imageHistoryBean.userParams?.imgUrl ?: imageHistoryBean.templateImgUrl,
                    onMenu = {
                        onMenu(imageHistoryBean)
                    },
                    onRetry = {
                        onRetry(imageHistoryBean)
                    }
                )
            }
        }
        // While polling, the title is the localized polling label; otherwise it is the template
        // title. A blank title makes HistoryName draw nothing.
        val text = if (status.value == 0) {
            stringResource(id = StringIds.pollingTitle)
        } else {
            imageHistoryBean.templateImgTitle
        }
        // HistoryName is drawn last in the Box, so it sits above whichever state layout was
        // chosen.
        HistoryName(text = text)
    }
}

/** Video counterpart of ImageHistoryItem: the same card states for a video history entry. */
@Composable
fun LibraryVideoItem(
    modifier: Modifier,
    isEditing: Boolean,
    onClickProduct: () -> Unit,
    bean: VideoHistoryBean,
    onVideoPreview: (VideoHistoryBean) -> Unit,
    onRetry: (VideoHistoryBean) -> Unit,
    onMenu: (VideoHistoryBean) -> Unit,
    onStartMonitor: (VideoHistoryBean) -> Unit,
    onStopMonitor: (VideoHistoryBean) -> Unit
) {
    // This context is used only by the copy action in the success branch.
    val context = LocalContext.current
    Box(modifier = modifier) {
        // Unlike ImageHistoryItem, finalStatus is read directly during composition, without
        // remember or derivedStateOf, so the branch follows whatever value the bean holds when
        // this composes.
        when (bean.finalStatus) {
            // The arguments are positional in Polling's parameter order. The fallback image here
            // is uploadImageUrl, not a template image.
            0 -> Polling(
                Modifier.matchParentSize(), isEditing, onClickProduct, bean.createAt,
                bean.userParams?.imgUrl ?: bean.uploadImageUrl,
                { onStartMonitor(bean) }, { onStopMonitor(bean) }
            )
            // The thumbnail comes from videoImgUrl, but the copied link is finalVideoUrl. No
            // analytics event is sent on copy here.
            1 -> Success(
                Modifier.matchParentSize(), bean.isEdge == 1, bean.videoImgUrl,
                { ClipboardUtils.copyToClipboard(context, bean.finalVideoUrl) },
                { onMenu(bean) }, { onVideoPreview(bean) }
            )
            // onRetry must be passed by name, because Failed's optional enabled parameter sits
            // before it and keeps its default.
            2 -> Failed(
                Modifier.matchParentSize().clickable { ToastHelper.show(bean.finalError) },
                bean.userParams?.imgUrl ?: bean.uploadImageUrl, { onMenu(bean) }, onRetry = { onRetry(bean) }
            )
        }
        HistoryName(text = if (bean.finalStatus == 0) stringResource(id = StringIds.pollingTitle) else bean.videoImgTitle)
    }
}

@Composable
private fun Polling(
    modifier: Modifier,
    enabled: Boolean,
    onProduct: () -> Unit,
    createAt: Long,
    imgUrl: String?,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    // Holds the countdown text written by PollingCountDown's loop. It starts empty, so the
    // countdown shows no text until the loop's first tick.
    val timeState = remember {
        mutableStateOf("")
    }
    // 倒计时截止时间:创建时间(秒)后 180 秒,换算为毫秒
    val deadline = remember {
        (180 + createAt) * 1000L
    }
    // System.currentTimeMillis() is not snapshot state, so derivedStateOf alone would never
    // re-run. Keying remember on timeState.value builds a fresh check each time the text changes.
    // timeOut is true while the current time is before deadline, which selects the countdown, and
    // it is re-checked only when the text changes.
    val timeOut = remember(timeState.value) {
        derivedStateOf {
            System.currentTimeMillis() < deadline
        }
    }
    // This context feeds the blur transformation.
    val context = LocalContext.current
    Box(
        modifier = modifier,
    ) {
        // The blur radius is 6 here and 3 in Failed. With no usable URL, the placeholder drawable
        // is used.
        Image(
            painter = if (!imgUrl.isNullOrBlank()) {
                ImageLoaders.rememberCacheAsyncImage(
                    imgUrl = imgUrl,
                    transformations = listOf(
                        BlurTransformation(context, radius = 6f)
                    )
                )
            } else {
                painterResource(id = CommonDrawableIds.placeholder)
            },
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        // A full-size tinted layer covers the blurred image and holds the centered content.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color(0x8002001D)),
        ) {
            // If the card is first composed after the deadline, the loading view appears at once
            // and the countdown loop never starts.
            if (timeOut.value) {
                PollingCountDown(
                    modifier = Modifier.align(alignment = Alignment.Center),
                    enabled = enabled,
                    onClick = onProduct,
                    deadline = deadline,
                    text = timeState.value,
                    onTick = {
                        timeState.value = it
                    }
                )
            } else {
                PollingLoading(
                    modifier = Modifier.align(alignment = Alignment.Center),
                    enabled = enabled,
                    onClick = onProduct,
                )
            }
        }
    }
    // Keyed on Unit, so onStart runs once after this Polling first commits and onStop runs when it
    // leaves composition, for example when status moves to 1 or 2 or the item is disposed. Both
    // lambdas are the ones captured at first composition.
    DisposableEffect(Unit) {
        onStart()
        onDispose { onStop() }
    }
}

/**
 * Polling 第一种场景(count down)
 *
 * @param modifier 修饰符
 * @param text 倒计时文本
 * @param deadline 轮询截止时间
 */
@Composable
private fun PollingCountDown(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
    deadline: Long,
    text: String,
    onTick: (String) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            color = LocalAppColors.current.primaryText,
            style = TitleTextStyle.copy(fontWeight = FontWeight.Bold)
        )
        // enabled chooses between an action button that calls onClick and a plain polling label.
        // The countdown text shows in both cases.
        if (enabled) {
            primaryGradientButton(
                text = stringResource(id = StringIds.pollingButton),
                modifier = Modifier.padding(top = 6.dp),
                padding = PaddingValues(horizontal = 9.dp, vertical = 7.dp),
                textStyle = BodyTextStyle.copy(fontWeight = FontWeight(510)),
                icon = {},
                onClick = onClick
            )
        } else {
            Text(
                text = stringResource(id = StringIds.pollingTitle),
                modifier = Modifier.padding(top = 13.dp),
                color = LocalAppColors.current.primaryText,
                style = BodyTextStyle.copy(fontWeight = FontWeight(510))
            )
        }
    }
    // Keyed on deadline, so the loop restarts only if the deadline changes. It is cancelled when
    // PollingCountDown leaves composition.
    LaunchedEffect(deadline) {
        while (isActive) {
            val cur = System.currentTimeMillis()
            // At or past the deadline the loop reports 0:00 once and stops, so a negative time is
            // never shown.
            if (cur >= deadline) {
                onTick("0:00")
                break
            }
            // Example: deadline - cur = 125,400 ms gives diff 125 s, minute 2, second 5, and the
            // text 2:05. Integer division drops the 400 ms, so 0:00 can appear while up to 999 ms
            // remain.
            val diff = (deadline - cur) / 1000
            val minute = diff / 60
            val second = diff % 60
            // Locale.ENGLISH keeps Latin digits whatever the device locale is.
            val time = String.format(Locale.ENGLISH, "%d:%02d", minute, second)
            onTick(time)
            // Each tick recomputes the remaining time from the clock, so the delay's drift never
            // builds up in the shown value.
            delay(1000)
        }
    }
}

/**
 * 默认提示文案(suspense)
 *
 * @param modifier 修饰符
 */
@Composable
private fun PollingLoading(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 40 dp animated loading indicator takes the place of the countdown text.
        Image(
            painter = ImageLoaders.rememberGifLoader(DrawableIds.loadingGif, true),
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
        )
        // enabled chooses between the same action button and a loading hint text.
        if (enabled) {
            primaryGradientButton(
                text = stringResource(id = StringIds.pollingButton),
                modifier = Modifier.padding(top = 6.dp),
                padding = PaddingValues(horizontal = 9.dp, vertical = 7.dp),
                textStyle = BodyTextStyle.copy(fontWeight = FontWeight(510)),
                icon = {},
                onClick = onClick
            )
        } else {
            Text(
                text = stringResource(id = StringIds.pollingLoadingHint),
                modifier = Modifier.padding(top = 8.dp),
                color = LocalAppColors.current.primaryText,
                style = BodyTextStyle.copy(fontWeight = FontWeight(510))
            )
        }
    }
}

@Composable
private fun Success(
    modifier: Modifier,
    isEdge: Boolean,
    imgUrl: String?,
    onCopyLink: () -> Unit,
    onMenu: () -> Unit,
    onPreview: () -> Unit
) {
    Box(
        modifier = modifier,
    ) {
        // The isEdge branch replaces the image with a fixed background and text. This branch has
        // no preview and no menu icon, and tapping the text column copies the link.
        if (isEdge) {
            Image(
                painter = painterResource(id = DrawableIds.edgeBackground),
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize(),
                contentScale = ContentScale.Crop
            )
            // Padding comes before clickable, so the 12 dp side margins are not part of the tap
            // area.
            Column(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .clickable(onClick = onCopyLink)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(id = StringIds.edgeContentLabel),
                    textAlign = TextAlign.Center,
                    style = BodyTextStyle.copy(color = Color.White)
                )
                // This link text is a fixed literal. The value actually copied is whatever the
                // caller's onCopyLink puts on the clipboard.
                Text(
                    text = "https://app-images.example/……",
                    textDecoration = TextDecoration.Underline,
                    textAlign = TextAlign.Center,
                    style = BodyTextStyle.copy(color = Color.White)
                )
            }
        } else {
            // Tapping anywhere on the image opens the preview. The menu icon, drawn above it,
            // takes its own taps.
            Image(
                painter = if (!imgUrl.isNullOrBlank()) {
                    ImageLoaders.rememberCacheAsyncImage(
                        imgUrl = imgUrl,
                    )
                } else {
                    painterResource(id = CommonDrawableIds.placeholder)
                },
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .clickable(onClick = onPreview),
                contentScale = ContentScale.Crop
            )
            // clickable comes before padding, so the tap target is 21 dp plus 8 dp on each side, a
            // 37 dp square, while the drawn icon stays 21 dp.
            Image(
                painter = painterResource(id = DrawableIds.menuIcon),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clickable(onClick = onMenu)
                    .padding(8.dp)
                    .size(21.dp)
            )
        }
    }
}

/**
 * 生成失败状态
 *
 * @param modifier 修饰符
 */
@Composable
private fun Failed(
    modifier: Modifier,
    imgUrl: String?,
    onMenu: () -> Unit,
    enabled: Boolean = false,
    onRetry: () -> Unit = {}
) {
    // This context feeds the blur transformation.
    val context = LocalContext.current
    Box(
        modifier = modifier
    ) {
        // This layout uses a lighter blur (radius 3) than Polling, and the same placeholder
        // fallback.
        Image(
            painter = if (!imgUrl.isNullOrBlank()) {
                ImageLoaders.rememberCacheAsyncImage(
                    imgUrl = imgUrl,
                    transformations = listOf(
                        BlurTransformation(context, radius = 3f)
                    )
                )
            } else {
                painterResource(id = CommonDrawableIds.placeholder)
            },
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color(0x8002001D)),
        ) {
            Column(
                modifier = Modifier.align(alignment = Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(id = DrawableIds.failedIcon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                )
                Text(
                    text = stringResource(id = StringIds.failedLabel),
                    modifier = Modifier.padding(top = 18.dp),
                    color = LocalAppColors.current.primaryText,
                    style = BodyTextStyle.copy(fontWeight = FontWeight(510))
                )
                if (enabled) {
                    // RoundedCornerShape(50) rounds each corner by 50 percent of the size, giving
                    // fully rounded pill ends. The horizontal padding comes after clickable, so it
                    // counts as tap area.
                    Box(
                        modifier = Modifier
                            .padding(top = 18.dp)
                            .clip(RoundedCornerShape(50))
                            .background(color = Color.White)
                            .clickable(onClick = onRetry)
                            .padding(horizontal = 16.dp)
                    ) {
                        Text(
                            text = stringResource(id = StringIds.failedButton),
                            color = Color.Black,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
        // Drawn after the tinted layer so it stays on top. As in Success, the tap target is 37 dp
        // around a 21 dp icon.
        Image(
            painter = painterResource(id = DrawableIds.menuIcon),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickable(onClick = onMenu)
                .padding(8.dp)
                .size(21.dp)
        )
    }
}

/**
 * Written as a BoxScope extension so it can align itself inside the caller's Box. It draws nothing
 * for blank text.
 */
@Composable
private fun BoxScope.HistoryName(text: String) {
    if (text.isNotBlank()) {
        // A vertical gradient over the bottom 30 percent of the card height, drawn before the text
        // so the text sits on top of it.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.3f)
                .background(
                    brush = Brush.verticalGradient(listOf(Color(0x0002001D), Color(0x8802001D)))
                )
        )
        // The title shows at most two lines, ellipsized. Only start and bottom insets are applied.
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 14.dp, top = 0.dp, end = 0.dp, bottom = 10.dp),
            color = LocalAppColors.current.primaryText,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = BodyTextStyle.copy(fontWeight = FontWeight(400))
        )
    }
}
