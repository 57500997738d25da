/*
 * Shows a FAQ list as an accordion where one entry at a time is open. FAQScreenRoute reads the
 * entries from the injected view model and keeps the open index in saveable state. It gives each
 * row an expanded flag and a click callback that moves that index. FaqTextItem turns the flag into
 * one animated fraction from 0 to 1, which drives the title and body colors and the arrow's
 * rotation, while content-size animation smooths the height change as the body appears or
 * disappears.
 */
package app.home.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.topBar

import ui.theme.LocalLitVideoColors
import ui.theme.LocalLitVideoSurfaces

@Composable
fun FAQScreenRoute(
    onBack: () -> Unit,
    viewModel: LocalListViewModel = hiltViewModel()
) {
    // Index of the expanded item
    var selectedIndex by rememberSaveable { mutableIntStateOf(0) }

    // selectedIndex starts at 0, so the first entry is open when the screen appears, and
    // rememberSaveable keeps the choice across configuration changes. Tapping the entry that is
    // already open writes the same index, so an entry closes only when another is opened.
    Column(modifier = Modifier.background(LocalLitVideoColors.current.background)) {
        val title = stringResource(StringIds.faqTitle)

        topBar(title, onBack = onBack)
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            items(viewModel.items.size) { index ->
                val item = viewModel.items[index]
                // When selectedIndex is in range exactly one row matches; an index past the end of
                // items leaves every row closed.
                val itemIsExpanded = index == selectedIndex

                FaqTextItem(
                    expanded = itemIsExpanded,
                    title = item.title,
                    desc = item.content,
                    click = {
                        selectedIndex = index
                    }
                )
            }
        }
    }
}

@Composable
fun FaqTextItem(
    expanded: Boolean,
    title: String,
    desc: String,
    modifier: Modifier = Modifier,
    click: () -> Unit,
) {

    // Moves linearly between 0 (collapsed) and 1 (expanded) over 500 ms; if the flag flips midway,
    // the animation heads to the new target from its current value.
    val animatedConfig by animateFloatAsState(
        targetValue = if (expanded) 1f else 0f,
        animationSpec = tween(durationMillis = 500, easing = LinearEasing),
        label = ""

    )
    // A click anywhere on the card selects it, and indication = null removes the press ripple.
    // animateContentSize here and on the inner Column animates the height change when the body
    // changes size.
    Box(
        modifier = modifier
            .animateContentSize()
            .wrapContentHeight()
            .fillMaxWidth()
            .background(
                color = LocalLitVideoSurfaces.current.itemBg,
                shape = RoundedCornerShape(9.dp),
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = click
            )
    ) {
        // The 32.dp end padding keeps the text out of the top-end corner where the arrow is drawn.
        Column(
            modifier = Modifier
                .animateContentSize()
                .padding(start = 12.dp, top = 10.dp, end = 32.dp, bottom = 10.dp)
        ) {
            // The color follows the fraction: primaryText at 0, accent at 1, and an even mix at
            // 0.5, which is 250 ms into the animation.
            Text(
                title,
                modifier = Modifier,
                color = lerp(
                    LocalLitVideoColors.current.primaryText,
                    LocalLitVideoColors.current.accent,
                    animatedConfig
                ),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )

            // The body is always composed but is forced to zero size while collapsed. That switch
            // is immediate, so only animateContentSize smooths the height while the color keeps
            // fading over 500 ms.
            Text(
                text = desc,
                modifier = Modifier
                    .padding(top = 2.dp)
                    .then(if (expanded) Modifier else Modifier.size(0.dp)),
                color = lerp(
                    LocalLitVideoColors.current.primaryText,
                    LocalLitVideoColors.current.accent,
                    animatedConfig
                ),
                fontSize = 14.sp,
                lineHeight = 18.sp
            )
        }

        // Arrow turns by 180 degrees while the item expands
        Image(
            painter = painterResource(DrawableIds.expandArrow),
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .wrapContentSize()
                .rotate(animatedConfig * 180)
                .align(Alignment.TopEnd),
            colorFilter = ColorFilter.tint(
                lerp(
                    LocalLitVideoColors.current.icon,
                    LocalLitVideoColors.current.accent,
                    animatedConfig
                )
            )
        )
    }
}
