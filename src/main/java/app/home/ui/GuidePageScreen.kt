/*
 * A four-page onboarding guide built in Compose, in which each page plays a raw video under a dark
 * caption panel. The pages sit in a horizontal pager that the user cannot swipe, so the page
 * changes only when the bottom button is tapped. That button's click launches a coroutine that
 * logs an analytics event and animates the shared pager state to the next page. On the last page,
 * and from the skip pill at any time, the screen passes onBack to viewModel.checkVipThenBack
 * instead of calling it directly.
 */
package app.home.ui

import androidx.activity.compose.BackHandler
import androidx.annotation.RawRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.analytics.AnalyticsTracker
import app.image2.clickable as noRippleClickable
import common.R as CommonR
import home.R
import kotlinx.coroutines.launch
import video.VideoBackground as VideoPlayer
import ui.theme.labelTextStyle

@Composable
internal fun GuidePageScreen(
    viewModel: VipCheckViewModel = hiltViewModel(),
    onBack: () -> Unit
) {
    // System back presses are swallowed while the guide is shown
    val onHomeReady = remember { {} }
    BackHandler(onBack = onHomeReady)
    // The page count of 4 must match the when branches 0 to 3 below; a higher count would show
    // blank pages, because the when has no else branch.
    val pagerState = rememberPagerState(pageCount = { 4 })
    // The scope is tied to this composition, because animateScrollToPage suspends and must run in
    // a coroutine; jobs still running are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // With user scrolling disabled, currentPage changes only through the button's
        // animateScrollToPage calls, so the guide only moves forward one page at a time.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = false
        ) { index ->
            when (index) {
                // Each page passes its captions as a ColumnScope lambda, which VideoItem places
                // inside its bottom-anchored gradient panel; the 108dp spacer lifts the text
                // further above the button.
                0 -> VideoItem(index = R.raw.guide_new_video1) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.guide_title_1),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color.White,
                            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp)
                        )
                        Text(
                            text = stringResource(R.string.guide_desc_1),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            color = Color(0xFFD4D4D4),
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(108.dp))
                    }
                }

                // Same layout as page 0, with the second video and second title and description
                // strings.
                1 -> VideoItem(index = R.raw.guide_new_video2) {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            stringResource(R.string.guide_title_2),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color.White,
                            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp)
                        )
                        Text(
                            stringResource(R.string.guide_desc_2),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            color = Color(0xFFD4D4D4),
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(108.dp))
                    }
                }

                // Third page, identical in structure, using the third video and strings.
                2 -> VideoItem(index = R.raw.guide_new_video3) {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            stringResource(R.string.guide_title_3),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color.White,
                            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp)
                        )
                        Text(
                            stringResource(R.string.guide_desc_3),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            color = Color(0xFFD4D4D4),
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(108.dp))
                    }
                }

                // The final page; the button's branch for this index exits the guide instead of
                // scrolling.
                3 -> VideoItem(index = R.raw.guide_new_video4) {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            stringResource(R.string.guide_title_4),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color.White,
                            modifier = Modifier.padding(top = 12.dp, bottom = 2.dp)
                        )
                        Text(
                            stringResource(R.string.guide_desc_4),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            color = Color(0xFFD4D4D4),
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(108.dp))
                    }
                }
            }
        }

        // Modifier order decides the pill's shape: the first 12dp padding is an outer margin, and
        // the background and click area come after it, so only the pill reacts to taps, including
        // its inner 12dp by 4dp padding. RoundedCornerShape(50) is a percentage, so the ends are
        // fully round.
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .padding(12.dp)
                .align(Alignment.TopEnd)
                .background(Color.White.copy(alpha = 0.3f), RoundedCornerShape(50))
                .noRippleClickable { viewModel.checkVipThenBack(onBack) }
                .padding(horizontal = 12.dp, vertical = 4.dp)
        ) {
            Text(
                text = stringResource(R.string.skip),
                style = labelTextStyle.copy(color = Color.White)
            )
        }

        // Keyed on Unit, so this logs once each time the screen enters composition, not on every
        // recomposition or page change.
        LaunchedEffect(Unit) {
            AnalyticsTracker.track("welcome", "TemplateWall")
        }

        Button(
            onClick = {
                coroutineScope.launch {
                    // The branch reads currentPage when the coroutine runs, then logs the event
                    // for that page and scrolls one page forward. For example, a tap on page 1
                    // logs "MivoRa_AIEffect" and animates to page 2, while a tap on page 3 logs
                    // nothing and hands onBack to the view model.
                    when (pagerState.currentPage) {
                        0 -> {
                            AnalyticsTracker.track("welcome", "ImageToVideo")
                            pagerState.animateScrollToPage(1)
                        }
                        1 -> {
                            AnalyticsTracker.track("welcome", "MivoRa_AIEffect")
                            pagerState.animateScrollToPage(2)
                        }
                        2 -> {
                            AnalyticsTracker.track("welcome", "LipSync")
                            pagerState.animateScrollToPage(3)
                        }
                        3 -> {
                            viewModel.checkVipThenBack(onBack)
                        }
                    }
                }
            },
            modifier = Modifier
                .navigationBarsPadding()
                .padding(start = 16.dp, end = 16.dp, bottom = 35.dp)
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(52.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color(0xFF0E0618),
            )
        ) {
            // Reading currentPage here recomposes the label as the pager moves: the start string
            // shows on page 0 and the next string on pages 1 to 3, the last page included.
            if (pagerState.currentPage == 0) {
                Text(
                    text = stringResource(CommonR.string.start),
                    style = labelTextStyle
                )
            } else {
                Text(
                    text = stringResource(CommonR.string.next),
                    style = labelTextStyle
                )
            }

        }
    }
}

@Composable
fun VideoItem(
    @RawRes index: Int,
    content: @Composable ColumnScope.() -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The 100dp bottom padding keeps the video's own area clear of the bottom strip, where the
        // panel and button sit.
        VideoPlayer(index, modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 100.dp))

        // Because of wrapContentHeight, the panel is only as tall as the captions plus the
        // trailing spacer, and it is pinned to the bottom. Its gradient runs from transparent at
        // the top to the opaque screen colour at the halfway point, so the video fades into the
        // text area.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        0.0f to Color.Transparent,
                        0.5f to Color(0xFF0E0618),
                        1.0f to Color(0xFF0E0618),
                    )
                )
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            content()
            // This spacer reserves the navigation bar inset plus 110dp beneath every page's
            // captions. The button overlaid by GuidePageScreen takes 52dp plus a 35dp bottom
            // margin, 87dp above the inset, so the captions end 23dp above the button's top edge.
            Spacer(Modifier.navigationBarsPadding().padding(bottom = 110.dp))
        }
    }
}
