/*
 * Builds a two-tab home layout: a horizontal pager showing the home or library screen, under a
 * bottom bar with two tabs and a central custom button. HomeNavigationLayout connects them. The
 * pager's current page decides which tab the bar highlights. A tab click launches a coroutine on
 * the caller's scope that logs an analytics event and then moves the pager. One haze state marks
 * the pager area as the blur source and the bottom bar as the blurred overlay, so content behind
 * the bar shows through frosted.
 */
package app.home.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.analytics.AnalyticsTracker as Analytics
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import ui.theme.AppTextStyle
import ui.theme.LocalAppColors
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Index 0 highlights the home tab and index 1 the library tab, so any other selectedTab leaves
 * both tabs unhighlighted. The Box aligns children to the bottom centre, which places the custom
 * button centred in the bar.
 */
@Composable
fun BottomBar(
    modifier: Modifier,
    selectedTab: Int,
    onHomeClick: () -> Unit,
    onLibraryClick: () -> Unit,
    onCustomClick: () -> Unit
) {
    Box(modifier, contentAlignment = Alignment.BottomCenter) {
        // The divider is pinned to the top edge so it draws a faint separator line above the tabs,
        // not through them.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.TopCenter),
            color = Color.White.copy(alpha = 0.12f)
        )
        // The spacing leaves room in the middle for the custom button
        Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.spacedBy(80.dp), verticalAlignment = Alignment.CenterVertically) {
            // clickable comes before weight and fillMaxHeight, so the whole weighted cell responds
            // to taps, not just the icon. Both items carry weight 1f, so they split equally
            // whatever width remains after the 80dp gap.
            BottomItem(
                modifier = Modifier.clickable(onClick = onHomeClick).weight(1f).fillMaxHeight(),
                selected = selectedTab == 0,
                labelRes = StringIds.tabHome,
                selectedIconRes = DrawableIds.homeSelected,
                unselectedIconRes = DrawableIds.homeUnselected
            )
            BottomItem(
                modifier = Modifier.clickable(onClick = onLibraryClick).weight(1f).fillMaxHeight(),
                selected = selectedTab == 1,
                labelRes = StringIds.tabLibrary,
                selectedIconRes = DrawableIds.librarySelected,
                unselectedIconRes = DrawableIds.libraryUnselected
            )
        }
        // Drawn after the Row, so it lies on top of it. Because the two tab cells are equal, the
        // Row's 80dp gap falls exactly in the centre, where this 40x34dp button sits.
        Image(
            modifier = Modifier
                .size(width = 40.dp, height = 34.dp)
                .clickable(onClick = onCustomClick),
            contentDescription = null,
            painter = painterResource(id = DrawableIds.customButton),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Shows one tab as an icon above a label. The selected flag picks between the two icon resources
 * and sets the label to full opacity or half opacity.
 */
@Composable
fun BottomItem(
    modifier: Modifier,
    selected: Boolean,
    labelRes: Int,
    selectedIconRes: Int,
    unselectedIconRes: Int
) {
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            modifier = Modifier.size(24.dp),
            contentDescription = null,
            painter = painterResource(if (selected) selectedIconRes else unselectedIconRes),
            contentScale = ContentScale.Fit
        )
        Text(
            modifier = Modifier.padding(top = 3.dp),
            text = stringResource(labelRes),
            style = AppTextStyle.copy(fontSize = 11.sp, fontWeight = FontWeight.Medium),
            textAlign = TextAlign.Center,
            color = Color.White.copy(alpha = if (selected) 1.0f else 0.50f)
        )
    }
}

/**
 * The pager only has content for pages 0 and 1, so pageState is expected to report two pages. The
 * scope runs the click coroutines and must still be active when a tab is tapped.
 */
@Composable
fun HomeNavigationLayout(pageState: PagerState,
                         scope: CoroutineScope,
                         onCustom: () -> Unit,
                         homeScreen: @Composable () -> Unit,
                         myLibraryScreen: @Composable () -> Unit) {
    // Shared between the blurred bottom bar and the pager it blurs
    val hazeState = rememberHazeState()
    // The navigation bar inset is removed from the Scaffold's content insets because the bottom
    // bar and the content Box each apply navigationBarsPadding themselves. Otherwise that inset
    // would be counted twice.
    Scaffold(
        topBar = {},
        containerColor = LocalAppColors.current.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets.exclude(WindowInsets.navigationBars),
        bottomBar = {
            BottomBar(modifier = Modifier
                          .navigationBarsPadding()
                          .fillMaxWidth()
                          .height(54.dp)
                          .hazeEffect(
                              state = hazeState,
                              style = HazeStyle(
                                  backgroundColor = Color(0x99080718),
                                  tint = HazeTint(
                                      brush = Brush.verticalGradient(
                                          listOf(Color(0x99080718), Color(0xFF080718))
                                      )
                                  ),
                                  blurRadius = 12.dp
                              )
                          ),
                      selectedTab = pageState.currentPage,
                      onHomeClick = {
                          scope.launch {
                              // The event is logged before the scroll starts, so it is recorded
                              // even if the scroll is cancelled.
                              Analytics.logEvent("Tab", "Home")
                              // scrollToPage jumps to the page without animating. The bar's
                              // highlight follows through pageState.currentPage on the next
                              // recomposition.
                              pageState.scrollToPage(0)
                          }
                      },
                      onLibraryClick = {
                          scope.launch {
                              Analytics.logEvent("Tab", "Library")
                              pageState.scrollToPage(1)
                          }
                      },
                      onCustomClick = onCustom
            )
        },
        content = { _ ->
            Box(
                Modifier
                    .navigationBarsPadding()
                    .fillMaxSize()
                    .hazeSource(hazeState)
            ) {
                // The Scaffold's inner padding is ignored, so the pager extends behind the bottom
                // bar and the bar has content to blur. A page index other than 0 or 1 would render
                // nothing.
                HorizontalPager(state = pageState, modifier = Modifier.fillMaxSize()) {
                    when(it) {
                        0 -> homeScreen()
                        1 -> myLibraryScreen()
                    }
                }
            }
        }
    )
}
