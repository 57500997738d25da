/*
 * Top bars for Compose screens, built from Rows and Boxes with fixed square icon slots.
 * CommonTopBar lays out a back icon or a blank square, an optional one-line title and an end slot.
 * TopBar and topBar wrap it in a 48dp bar below the status bar. PointToolBar and HomeTopBar add
 * UserPointView, a pill badge that shows a point count or an empty-state label. Title colors come
 * from the LocalBarColors composition local, imported under the alias LocalAppColors, and the
 * badge border comes from LocalAppBrushes.
 */
package app.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import ui.theme.LocalAppBrushes
import ui.theme.LocalBarColors as LocalAppColors

/**
 * Lays out a back slot, a title and an end slot across the row. modifier has no default, so the
 * caller sets the bar's size, and every slot takes its size from that height. An endIcon of 0
 * means no end image is drawn.
 */
@Composable
fun CommonTopBar(
    showBack: Boolean = true,
    modifier: Modifier,
    backIcon: Int = R.drawable.ic_back,
    title: String = "",
    endIcon: Int = 0,
    onEndClick: () -> Unit = {},
    onBackClick: () -> Unit,
) {
    // With SpaceBetween, a blank title leaves the back slot at the start and the end slot at the
    // end.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showBack) {
            // fillMaxHeight with aspectRatio(1f, matchHeightConstraintsFirst = true) makes the
            // slot as wide as it is tall, so a 48dp bar gives a 48dp square. The clickable comes
            // after the sizing, so the whole square reacts to taps, not only the drawn icon.
            Image(
                painter = painterResource(backIcon),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .fillMaxHeight()
                    .aspectRatio(1f, matchHeightConstraintsFirst = true)
                    .clickable(onClick = onBackClick),
                contentScale = ContentScale.Inside
            )
        } else {
            // Keeps the title position stable when there is no back icon
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f, matchHeightConstraintsFirst = true)
            )
        }
        // weight(1f) gives the title all the width left between the two square slots, and it
        // ellipsizes past one line.
        if (title.isNotBlank()) Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = LocalAppColors.current.itemBg,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The end square is laid out even when endIcon is 0, so the title keeps the same width
        // whether or not an end action exists.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f, matchHeightConstraintsFirst = true)
        ) {
            // matchParentSize fills the square. The end padding is applied before the clip and the
            // click, which keeps the icon and its tap area 8dp in from the edge.
            if (endIcon != 0) Image(
                painter = painterResource(endIcon),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .matchParentSize()
                    .clickable(onClick = onEndClick),
                contentScale = ContentScale.Inside
            )
        }
    }
}

/**
 * Puts a back icon at the start and centralContent centered on the full bar width rather than on
 * the space beside the icon. Wide content can therefore overlap the icon.
 */
@Composable
fun CustomCentralContentTopBar(
    onBack: () -> Unit,
    centralContent: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxWidth()
            .height(48.dp)
    ) {
        // No alignment is given, so the icon sits at the Box's default top-start corner, and its
        // square takes the full 48dp height.
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = null,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .fillMaxHeight()
                .aspectRatio(1f, matchHeightConstraintsFirst = true)
                .clickable(onClick = onBack),
            contentScale = ContentScale.Inside
        )
        Box(modifier = Modifier.align(Alignment.Center)) {
            centralContent()
        }
    }
}

/**
 * Sets the standard bar size for CommonTopBar and shows no end icon.
 */
@Composable
fun TopBar(
    title: String = "",
    showBack: Boolean = true,
    onBackClick: () -> Unit
) = CommonTopBar(
    showBack = showBack,
    modifier = Modifier
        .statusBarsPadding()
        .fillMaxWidth()
        .height(48.dp),
    title = title,
    onBackClick = onBackClick
)

/**
 * Stacks the title, the back icon and the optional badge in one Box by alignment. The back image
 * is drawn whatever showBack is; here showBack only affects how the badge looks.
 */
@Composable
fun PointToolBar(
    onBack: () -> Unit,
    showBack: Boolean,
    showProduct: Boolean,
    points: Long?,
    title: String? = null,
    onProduct: () -> Unit,
) {
    Box(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxWidth()
            .height(48.dp)
    ) {
        if (!title.isNullOrBlank()) {
            // The title is centered in a box 45% of the bar's width, and its text is start-aligned
            // inside that box.
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth(0.45f)
                    .align(Alignment.Center),
                color = LocalAppColors.current.itemBg,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Drawn after the title, so it paints on top where the two overlap.
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp)
                .fillMaxHeight()
                .aspectRatio(1f)
                .clickable(onClick = onBack)
                .align(Alignment.CenterStart),
            contentScale = ContentScale.Inside
        )
        if (showProduct) {
            // showIcon is true only when showBack is false and points is null or at most 0. For
            // example, showBack = false with points = null shows the empty label, while points = 5
            // shows "5".
            UserPointView(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 16.dp),
                showIcon = !showBack && (points ?: 0L) <= 0L,
                points = points,
                onClick = onProduct
            )
        }
    }
}

/**
 * startContent sits at the left. The point badge and an optional round image sit together at the
 * right, in a 28dp row aligned to the bottom.
 */
@Composable
fun HomeTopBar(
    modifier: Modifier = Modifier,
    isVip: Boolean,
    points: Long?,
    onProduct: () -> Unit,
    showPersonalInformation: Boolean = false,
    onPersonalInformation: () -> Unit = {},
    startContent: @Composable () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 17.dp, top = 11.dp, end = 17.dp)
            .height(28.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        startContent()
        Row {
            // The point badge fades in once the points are known
            Crossfade(targetState = points != null, label = "") { hasPoints ->
                if (hasPoints) {
                    // Reached only when points is non-null. A non-VIP user with 0 points gets the
                    // empty label, while a VIP with 0 points sees "0".
                    UserPointView(
                        modifier = Modifier,
                        showIcon = !isVip && (points ?: 0L) <= 0L,
                        points = points,
                        onClick = onProduct
                    )
                }
            }
            if (showPersonalInformation) {
                // Sized 28dp to match the row height and clipped to a circle before the click, so
                // taps follow the round shape.
                Image(
                    painter = painterResource(R.drawable.ic_product),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .size(28.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onPersonalInformation),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

/**
 * Draws a pill badge with a gradient border and a purple vertical-gradient fill. It holds an icon
 * and either a count or an empty-state label. RoundedCornerShape(50) means 50 percent corners, so
 * the ends are fully round at any width.
 */
@Composable
fun UserPointView(
    modifier: Modifier,
    showIcon: Boolean,
    points: Long?,
    onClick: () -> Unit
) {
    // The clip comes before clickable, so the press indication stays inside the pill. The height
    // comes after the border, so the border is drawn at the final 28dp height.
    val itemBoxModifier = modifier
        .border(
            width = 1.5.dp,
            brush = LocalAppBrushes.current.angularPrimaryBrush,
            shape = RoundedCornerShape(50)
        )
        .height(28.dp)
        .background(
            brush = Brush.verticalGradient(
                listOf(
                    Color(0xFF3E015D),
                    Color(0xFF21032F)
                )
            ),
            shape = RoundedCornerShape(50)
        )
        .clip(RoundedCornerShape(50))
        .clickable { onClick() }
    Box(
        modifier = itemBoxModifier,
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The empty-state icon is drawn 18dp, 2dp larger than the normal point icon.
            Image(
                painter = painterResource(if (showIcon) R.drawable.ic_point_empty else R.drawable.ic_point),
                contentDescription = null,
                modifier = Modifier.size(if (showIcon) 18.dp else 16.dp),
                contentScale = ContentScale.Fit
            )
            // When showIcon is false, a null points value is shown as "0".
            Text(
                text = if (showIcon) stringResource(R.string.point_empty_label) else (points ?: 0L).toString(),
                modifier = Modifier.padding(start = 2.dp),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.W600,
                maxLines = 1
            )
        }
    }
}

/**
 * [TopBar] with a back action, under the name and parameter the screens use.
 */
@Composable
fun topBar(
    title: String = "",
    onBack: () -> Unit
) = TopBar(title = title, onBackClick = onBack)
