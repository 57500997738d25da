/*
 * Renders the point usage rules page. PointUseRuleRoute collects the rules state from a
 * Hilt-provided PointRulesViewModel and hands it to PointUseRuleScreen, which draws a top bar, a
 * scrollable rules area and a fixed explanation footer. The scrollable area shows a loading page
 * while the state is Initial, one padded block of PointItem rows per group once it is Loaded, and
 * nothing for any other state. Every row takes its text color and typography from LocalAppColors
 * and AppTypography, so restyling happens through the theme rather than per row.
 */
package app.home.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.BackGroundBox
import app.ui.components.defaultLoadingPage as PageLoading
import app.ui.components.TopBar
import ui.theme.AppTypography
import ui.theme.LocalAppColors

/**
 * Lays out one rule as a title on the left and, pushed to the right end, the value followed by the
 * point icon, a slash and the unit; with num "10" and unit "day" the right side reads 10, icon, /,
 * day.
 */
@Composable
fun PointItem(
    title: String,
    num: String,
    unit: String,
    modifier: Modifier = Modifier
){
   Row(
       modifier = modifier.fillMaxWidth(),
       horizontalArrangement = Arrangement.SpaceBetween,
       verticalAlignment = Alignment.CenterVertically
   ) {
       // The title is weighted, so it takes all the width left after the value group is measured;
       // a long title wraps rather than squeezing the number and unit.
       TextComposableTitle(title)

       Row(
           horizontalArrangement = Arrangement.SpaceBetween,
           verticalAlignment = Alignment.CenterVertically
       ) {
           Text(
               text = num,
               modifier = Modifier.padding(
                   end = 1.dp
               ),
               color = LocalAppColors.current.textColor(),
               style = AppTypography.bodyStyle()
           )

           // The icon is decorative, so contentDescription is null and screen readers skip it.
           Image(
               painter = painterResource(rj.R.drawable.ic_point),
               contentDescription = null,
               modifier = Modifier.size(16.dp)
           )

           Text(
               text = "/",
               modifier = Modifier.padding(
                   horizontal = 2.dp
               ),
               color = LocalAppColors.current.textColor(),
               style = AppTypography.bodyStyle()
           )

           Text(
               text = unit,
               color = LocalAppColors.current.textColor(),
               style = AppTypography.bodyStyle()
           )
       }
   }
}

/**
 * Declared on RowScope because Modifier.weight is only available inside a Row; calling it outside
 * PointItem's Row would not compile.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.TextComposableTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier
            .padding(end = 16.dp)
            .weight(1f),
        color = LocalAppColors.current.textColor(),
        style = AppTypography.bodyStyle().copy(fontWeight = FontWeight.Medium)
    )
}

/**
 * This is the navigation entry point. The ViewModel defaults to the Hilt instance scoped to the
 * current navigation back stack entry, and callers can pass another instance.
 */
@Composable
fun PointUseRuleRoute(
    viewModel: PointRulesViewModel = hiltViewModel(),
    onBack: () -> Unit
){
    // collectAsState recomposes the screen whenever rulesFlow emits a new state.
    val state by viewModel.rulesFlow.collectAsState()
    PointUseRuleScreen(
        state = state,
        back = onBack
    )
}

/**
 * Everything shown comes from state, and back is invoked only by the top bar's back button.
 */
@Composable
fun PointUseRuleScreen(
    state: PointRulesState,
    back: () -> Unit
) {

    BackGroundBox {

        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
        ) {

            TopBar(
                onBackClick = back
            )

            // weight(1f) gives this column all the height between the top bar and the footer, so
            // the footer stays pinned at the bottom while only the rules scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 22.dp, end = 16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Text(
                    text = stringResource(app.res.ids.R.string.POINT_USE_RULE_TITLE),
                    color = LocalAppColors.current.textColor(),
                    style = AppTypography.titleStyle().copy(fontWeight = FontWeight.SemiBold)
                )

                HorizontalDivider(
                    modifier = Modifier.padding(top = 22.dp),
                    thickness = 1.dp,
                    color = LocalAppColors.current.dividerColor()
                )

                // Only Initial and Loaded draw anything; any other state leaves the area below the
                // divider empty.
                when(state) {
                    is PointRulesState.Initial -> {
                        PageLoading()
                    }
                    is PointRulesState.Loaded -> {
                        // One block per rule group
                        state.values.values.forEach { list ->
                            Column(modifier = Modifier.padding(top = 20.dp)) {
                                // Each row adds its own 20dp top padding to the group's 20dp, so
                                // the first row of a group sits 40dp below whatever precedes it.
                                list.forEach { pointRuleBean ->
                                    PointItem(
                                        title = pointRuleBean.title,
                                        num = pointRuleBean.num,
                                        unit = pointRuleBean.unit,
                                        modifier = Modifier.padding(top = 20.dp)
                                    )
                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            }

            // The footer sits outside the scrolling column, so the explanation stays visible at
            // any scroll position.
            Box(
                modifier = Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 50.dp)
                    .padding(horizontal = 16.dp, vertical = 5.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(
                        app.res.ids.R.string.POINT_USING_EXPLANATION
                    ),
                    color = LocalAppColors.current.hintColor(),
                    textAlign = TextAlign.Center,
                    style = AppTypography.noteStyle(),
                )
            }
        }
    }

}
