/*
 * Draws a horizontally scrollable row of six fixed video tabs, where each tab shows the selected
 * state itself instead of through a tab-row indicator. The caller owns the selection: it passes
 * selectedTab in and receives index changes through onSelect, so the row only changes its look
 * once the caller passes a new selectedTab. CustomVideoTabIndicator builds the six TabItem calls
 * with hard-coded indices. Each TabItem swaps its icon, fills a white pill background and animates
 * its label in when selected.
 */
package app.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.R
import androidx.compose.material3.ScrollableTabRow
import ui.theme.LabelTextStyle

/**
 * 自定义视频标签页指示器
 */
@Composable
fun CustomVideoTabIndicator(
    modifier: Modifier,
    selectedTab: Int,
    onSelect: (Int) -> Unit
) {
    /**
     * TabRow支持自定义指示器:
     * 可以创建自定义的指示器UI并将其提供为indicator参数
     *
     */
  ScrollableTabRow(
        // 当前所选的索引
        selectedTabIndex = selectedTab,
        modifier = modifier,
        // 这里我们取消了背景色，因为背景是在标签项上设置的
        containerColor = Color.Transparent,
        // 去掉边缘内边距
        edgePadding = 0.dp,
        // 边缘分割线
        divider = {},
        // 不显示指示器
        indicator = {}) {
        // 标签内容，点击未选中的标签时回调其索引
        TabItem(
            selected = selectedTab == 0,
            label = R.string.video_tab_first,
            unselectedIcon = R.drawable.ic_video_tab_first,
            selectedIcon = R.drawable.ic_video_tab_first_selected,
            onClick = { if (selectedTab != 0) onSelect(0) }
        )
        // The index passed here must match this child's position, because ScrollableTabRow matches
        // selectedTabIndex to children by order; reordering tabs means updating both the
        // comparison and the onSelect value.
        TabItem(
            selected = selectedTab == 1,
            label = R.string.video_tab_second,
            unselectedIcon = R.drawable.ic_video_tab_second,
            selectedIcon = R.drawable.ic_video_tab_second_selected,
            onClick = { if (selectedTab != 1) onSelect(1) }
        )
        // Tapping the tab that is already selected does nothing, so onSelect fires only when the
        // index actually changes.
        TabItem(
            selected = selectedTab == 2,
            label = R.string.video_tab_third,
            unselectedIcon = R.drawable.ic_video_tab_third,
            selectedIcon = R.drawable.ic_video_tab_third_selected,
            onClick = { if (selectedTab != 2) onSelect(2) }
        )
        // Each tab needs its own string and two drawables; the selected icon is loaded only while
        // selected is true.
        TabItem(
            selected = selectedTab == 3,
            label = R.string.video_tab_fourth,
            unselectedIcon = R.drawable.ic_video_tab_fourth,
            selectedIcon = R.drawable.ic_video_tab_fourth_selected,
            onClick = { if (selectedTab != 3) onSelect(3) }
        )
        TabItem(
            selected = selectedTab == 4,
            label = R.string.video_tab_fifth,
            unselectedIcon = R.drawable.ic_video_tab_fifth,
            selectedIcon = R.drawable.ic_video_tab_fifth_selected,
            onClick = { if (selectedTab != 4) onSelect(4) }
        )
        // Each tab compares selectedTab with its own index, so a value outside 0 to 5 leaves every
        // tab drawn as unselected.
        TabItem(
            selected = selectedTab == 5,
            label = R.string.video_tab_sixth,
            unselectedIcon = R.drawable.ic_video_tab_sixth,
            selectedIcon = R.drawable.ic_video_tab_sixth_selected,
            onClick = { if (selectedTab != 5) onSelect(5) }
        )
    }
}

/**
 * 单个标签项
 * 显示图标和文本
 */
@Composable
fun TabItem(
    selected: Boolean,
    @StringRes label: Int,
    @DrawableRes unselectedIcon: Int,
    @DrawableRes selectedIcon: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Clip comes before clickable, so the touch ripple stays inside the pill. Padding comes after
    // clickable, so the 12dp side margins are still part of the tap area. RoundedCornerShape(50)
    // means 50 percent corners, so at 34dp height the radius is 17dp and the ends are fully round.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .height(34.dp)
            .background(
                color = if (selected) {
                    // Only the selected tab gets a filled background. The row's transparent
                    // container lets the parent show around it.
                    Color.White
                } else {
                    // Unselected tabs stay transparent, so only their icon is visible against
                    // whatever is behind the row.
                    Color.Transparent
                },
                shape = RoundedCornerShape(50)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The painter is picked from the selected flag on each recomposition, so the icon switches
        // instantly while the label beside it animates.
        Image(
            painter = painterResource(id = if (selected) selectedIcon else unselectedIcon),
            contentDescription = null,
            modifier = Modifier
        )

        /**
         * 实用AnimatedVisibility来显示/隐藏内容：
         * 这个组件以动画方式显示或隐藏标签页的文本部分。
         * 只有当标签页被选中时才显示文本，未选中时隐藏，
         * 既节省了屏幕空间，也让界面更加简洁美观
         */
        AnimatedVisibility(
            visible = selected,
            enter = expandHorizontally(),
            exit = shrinkHorizontally()
        ) {
            /**
             * 带文本样式的Text
             *
             * 这是标签页的文本标签，使用固定的文字颜色和字重。
             */
            Text(
                modifier = Modifier.padding(start = 6.dp),
                text = stringResource(label),
                style = LabelTextStyle
                    .run {
                        // copy keeps every other attribute of LabelTextStyle and overrides only
                        // the color and weight. The color is a fixed value that does not follow
                        // the theme, and it is meant to read on the white selected background.
                        copy(color = Color(0XFF080718), fontWeight = FontWeight.Medium)
                    }
            )
        }
    }
}
