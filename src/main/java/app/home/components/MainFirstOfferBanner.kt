/*
 * Renders a promotional banner with a ten-minute countdown that animates in and out of view.
 * Visibility is derived from the payment flag, the `aB2` flag, a nonzero start timestamp and the
 * remaining time. While the banner is shown, a coroutine recomputes the remaining time from the
 * wall clock every second. When that time reaches zero, visibility turns false and the banner
 * slides away. The countdown digits are drawn with `NumberText`, and the button logs an analytics
 * event before calling `onPay`.
 */
package app.home.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.analytics.AnalyticsTracker
import app.home.res.R as HomeR
import app.res.R
import app.ui.components.PrimaryGradientFlashButton as primaryGradientFlashButton
import ui.theme.LocalAppColors
import ui.theme.bodyTextStyle
import ui.theme.headlineTextStyle
import ui.theme.numberFontFamily
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

/**
 * `countdownTimeStamp` is treated as the start of the countdown window, and the deadline is that
 * start plus `countdownMaxDuration`.
 */
@Composable
fun MainFirstOfferBanner(
    modifier: Modifier,
    pay: Boolean,
    aB2: Boolean,
    countdownTimeStamp: Long,
    onPay: () -> Unit
) {
    // 600000 ms is ten minutes, and it is also the upper bound that every remaining-time value is
    // clamped to.
    val countdownMaxDuration = 600000L
    // A zero timestamp also fails the `countdownTimeStamp > 0L` check in `visible`, so the banner
    // stays hidden in that case.
    val target = if (countdownTimeStamp == 0L) Long.MAX_VALUE else countdownTimeStamp
    // The deadline is keyed on `target`, so it is recomputed only when the start timestamp
    // changes. For example, a start of 1,000,000 gives a deadline of 1,600,000.
    val timeStamp = remember(target) { target + countdownMaxDuration }
    // The initial value comes from the wall clock and is clamped to [0, 600000], and it resets
    // whenever the deadline changes. For example, with the deadline at 1,600,000 and the clock at
    // 1,450,000, the initial value is 150,000 ms.
    var remainingTime by remember(timeStamp) {
        mutableLongStateOf(
            (timeStamp - System.currentTimeMillis()).coerceIn(0L, countdownMaxDuration)
        )
    }

    // `remainingTime` is included in the keys, and the ticking loop lowers it to zero. The
    // resulting false value is what makes the banner animate out.
    val visible by remember(pay, aB2, countdownTimeStamp, remainingTime) {
        derivedStateOf {
            !pay && aB2 && remainingTime > 0L && countdownTimeStamp > 0L
        }
    }

    // Slides in from below with a delayed fade, slides out downwards while fading.
    val transition: AnimatedContentTransitionScope<Boolean>.() -> ContentTransform = {
        (slideIn(tween(durationMillis = 600)) { IntOffset(0, it.height) } +
                fadeIn(
                    animationSpec = tween(
                        durationMillis = 600,
                        delayMillis = 90
                    )
                )).togetherWith(
            slideOut(tween(durationMillis = 600)) { IntOffset(0, it.height) } +
                    fadeOut(
                        animationSpec = tween(durationMillis = 600)
                    )
        )
    }

    // The false state renders nothing, so a change from true to false plays the slide-out and
    // fade-out on the banner.
    AnimatedContent(
        targetState = visible,
        modifier = modifier,
        transitionSpec = transition
    ) { visible ->
        if (visible) {
            // This effect exists only while the visible branch is composed. Hiding the banner
            // cancels the loop, and a new start timestamp restarts it.
            LaunchedEffect(countdownTimeStamp) {
                if (countdownTimeStamp == 0L) return@LaunchedEffect
                while (remainingTime > 0L) {
                    delay(1000L)
                    // Recomputing from the deadline instead of subtracting 1000 each tick keeps
                    // the display accurate even when `delay` overshoots. Once the clamp yields 0,
                    // the loop ends and `visible` becomes false.
                    val delta = (timeStamp - System.currentTimeMillis()).coerceIn(0L, countdownMaxDuration)
                    remainingTime = delta
                }
            }

            // The background and the content row are both padded 9dp from the top. This leaves a
            // strip at the top where the countdown row, aligned to `TopEnd`, overlaps the banner
            // edge.
            Box(
                modifier = Modifier
                    .height(69.dp)
                    .fillMaxWidth()
            ) {
                Image(
                    painter = painterResource(R.drawable.bg_first_offer_banner),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 9.dp)
                        .matchParentSize(),
                    contentScale = ContentScale.Fit
                )

                Row(
                    modifier = Modifier
                        .padding(start = 14.dp, top = 9.dp, end = 14.dp)
                        .matchParentSize(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(HomeR.drawable.ic_first_offer_tag),
                                contentDescription = null,
                                colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.8f))
                            )
                            Text(
                                text = stringResource(R.string.first_offer_title),
                                style = bodyTextStyle.copy(color = Color.White.copy(alpha = 0.8f))
                            )
                        }

                        Row(
                            modifier = Modifier.height(20.dp),
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.Bottom
                        ) {
                            Text(
                                text = "33%",
                                style = headlineTextStyle.copy(
                                    color = Color.White,
                                    fontWeight = FontWeight.SemiBold
                                )
                            )
                            Text(
                                text = stringResource(HomeR.string.first_offer_discount_label),
                                style = bodyTextStyle.copy(
                                    color = Color.White,
                                    fontWeight = FontWeight.SemiBold
                                )
                            )
                        }
                    }

                    // The click first tracks the event and then calls `onPay`. Hiding the banner
                    // depends on the caller passing `pay = true` afterwards.
                    primaryGradientFlashButton(
                        text = stringResource(R.string.first_offer_pay_button),
                        modifier = Modifier
                            .height(28.dp)
                            .wrapContentWidth(),
                        shape = RoundedCornerShape(28.dp),
                        contentPadding = PaddingValues(horizontal = 9.dp),
                        style = bodyTextStyle.copy(
                            brush = LocalAppColors.current.buttonGradient,
                            fontWeight = FontWeight(700)
                        ),
                        onClick = {
                            AnalyticsTracker.track("Buy", "RetentionActivities_Save")
                            onPay()
                        }
                    )
                }

                // The value is split into minutes and seconds for the digit tiles. For example,
                // 345,000 ms gives 5 minutes and 345 % 60 = 45 seconds, which is shown as 0 5 : 4
                // 5.
                val minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime) % 60
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The clamp caps the value at 600,000 ms, so minutes never exceed 10 and two
                    // minute digits always suffice. The maximum displays as 1 0 : 0 0.
                    NumberText((minutes / 10).toString())
                    NumberText((minutes % 10).toString())
                    Image(
                        painter = painterResource(R.drawable.ic_countdown_colon),
                        contentDescription = null
                    )
                    NumberText((seconds / 10).toString())
                    NumberText((seconds % 10).toString())
                }
            }
        }
    }
}

/**
 * Draws one digit centred on a 20dp background tile, with the image scaled to fill the box.
 */
@Composable
fun NumberText(text: String) {
    Box(
        modifier = Modifier.size(20.dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.bg_countdown_number),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Fit
        )
        Text(
            text = text,
            style = bodyTextStyle.copy(
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                fontFamily = numberFontFamily
            )
        )
    }
}
