/*
 * Builds the Me screen. MeScreenRoute collects the home view model's app-version flag and VIP
 * state, logs analytics events for most taps, and passes plain values and callbacks to the
 * stateless MeScreen. MeScreen derives the expiry text from the VIP info. It lays out a top bar,
 * the account card (MeLoginCard, made of CardTop and CardBottom), and rows built by MeItem, plus
 * one hand-built About row. Login gating for the card happens in the route. Once composed, the
 * route asks the view model to refresh VIP state after a short pause.
 */
package app.home.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.analytics.AnalyticsTracker
import app.home.R
import app.billing.product.UserVipInfo
import app.components.ShareViewModel
import app.ui.components.topBar as CommonTopBar
import app.ui.component.DisplayText
import app.ui.components.LaunchedResumedEffect
import app.ui.components.PrimaryGradientButton
import app.ui.components.PrimaryLargeCard
import app.image2.ImageLoaders.rememberCacheAsyncImage as rememberAsyncPainter
import ui.theme.BodyTextStyle
import ui.theme.CaptionTextStyle
import ui.theme.LabelTextStyle
import ui.theme.LocalAppColors
import ui.theme.LocalAppGradients
import ui.theme.TitleTextStyle
import com.ellerix.membership.api.bean.MemberBean
import kotlinx.coroutines.delay
import app.common.R as CommonR

/**
 * Binds the view models to MeScreen. The recharge, points, share, about and both feedback taps
 * first log an event under the "Me" category. The profile, login and product taps log nothing.
 */
@Composable
fun MeScreenRoute(
    viewModel: HomeViewModel = hiltViewModel(),
    shareViewModel: ShareViewModel = hiltViewModel(),
    onLogin: () -> Unit,
    onAboutClick: () -> Unit,
    onUserProfile: () -> Unit,
    onPointsRule: () -> Unit,
    onChargeRecord: () -> Unit,
    onProduct: (String) -> Unit,
    onActionView: (String) -> Unit,
    onFeedBack: (String?) -> Unit,
    onBack: () -> Unit
) {
    // This value becomes MeScreen's showBack, which only controls the dot beside the About title.
    // The top bar's back button is always shown.
    val appVersion by viewModel.getAppVersionFlow().collectAsState()
    // vipState holds both the member, which is null when nobody is logged in, and the subscription
    // data; every value on the card comes from it.
    val vipState by viewModel.getVipStateFlow().collectAsState()
    viewModel.getCachedDataFlow().collectAsState(initial = "")
    // The context is read here during composition because shareApp is called later from a click
    // lambda, where composition locals cannot be read.
    val context = LocalContext.current

    // Both feedback callbacks end in the same onFeedBack with the member's e-mail (null when
    // logged out) and differ only in the event they log. The product callback always passes "Me".
    MeScreen(
        bean = vipState.member,
        showBack = appVersion,
        vipInfo = vipState,
        onUserProfile = {
            if (vipState.member == null) {
                // The lambda uses the vipState captured in the latest composition, so a tap on the
                // card's top half opens login while no member is present.
                onLogin()
            } else {
                onUserProfile()
            }
        },
        onPointsRule = {
            AnalyticsTracker.logEvent("Me", "click_points_record")
            onPointsRule()
        },
        onChargeRecord = {
            AnalyticsTracker.logEvent("Me", "click_recharge_record")
            onChargeRecord()
        },
        onShare = {
            AnalyticsTracker.logEvent("Me", "click_share")
            shareViewModel.shareApp(context)
        },
        onLogin = {
            onLogin()
        },
        onAboutClick = {
            AnalyticsTracker.logEvent("Me", "click_about")
            onAboutClick()
        },
        onProduct = {
            onProduct("Me")
        },
        onFeedBack = {
            AnalyticsTracker.logEvent("Me", "click_feedback")
            onFeedBack(vipState.member?.email)
        },
        onAiFeedBack = {
            AnalyticsTracker.logEvent("Me", "click_ai_feedback")
            onFeedBack(vipState.member?.email)
        },
        onActionView = onActionView,
        onBack = onBack
    )

    // The block is run through LaunchedResumedEffect. It waits 100 ms and then asks the view model
    // to refresh the VIP state.
    LaunchedResumedEffect {
        delay(100)
        viewModel.refreshVipState()
    }
}

/**
 * Builds the account card. isVip, which MeScreen sets whenever a member exists, becomes CardTop's
 * loggedIn. email becomes its memberText, memberText (the expiry value) becomes its headText, and
 * headPhoto becomes its title. The separate loggedIn flag reaches only CardBottom.
 */
@Composable
fun MeLoginCard(
    isVip: Boolean,
    headPhoto: String?,
    email: String?,
    memberText: String?,
    points: Int,
    loggedIn: Boolean,
    onMemberInfo: () -> Unit,
    onProduct: () -> Unit,
    onLogin: () -> Unit
) {
    // aspectRatio(2.1f) derives the card height from its width; for example, a card 328 dp wide is
    // about 156 dp tall, and the two halves share that height.
    PrimaryLargeCard(
        modifier = Modifier
            .padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
            .aspectRatio(2.1f)
    ) {
        // matchParentSize makes the column exactly as tall as the card, which gives the weights
        // below a bounded height to split.
        Column(modifier = Modifier.matchParentSize()) {
            // The top corners are clipped before clickable so the ripple stays inside the card's
            // rounded top. clickable comes before the horizontal padding, so the padded edges also
            // respond to taps.
            CardTop(
                modifier = Modifier
                    .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                    .weight(0.55f)
                    .fillMaxWidth()
                    .clickable(onClick = onMemberInfo)
                    .padding(horizontal = 16.dp),
                title = headPhoto,
                loggedIn = isVip,
                memberText = email,
                headText = memberText,
                onClick = onLogin
            )
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 20.dp),
                thickness = 1.dp,
                color = LocalAppColors.current.textPrimary.copy(alpha = 0.1f)
            )
            // This uses the same 0.55 weight as the top half, so the two halves take equal shares
            // of the height left over after the 1 dp divider.
            CardBottom(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .weight(0.55f)
                    .fillMaxWidth(),
                points = points,
                loggedIn = loggedIn,
                onProduct = onProduct
            )
        }
    }
}

/**
 * Draws the avatar, a name or login line, a status caption and an arrow in one row. title is used
 * as the avatar URL, loggedIn chooses between the named layout and the login layout, memberText is
 * the shown name, and headText is the expiry value.
 */
@Composable
private fun CardTop(
    modifier: Modifier,
    title: String?,
    loggedIn: Boolean,
    memberText: String?,
    headText: String?,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(48.dp)) {
            // A null URL is passed as an empty string, and the default avatar is given as both the
            // placeholder and the error image.
            Image(
                painter = rememberAsyncPainter(
                    imgUrl = title ?: "",
                    placeholder = CommonR.drawable.ic_avatar_default,
                    error = CommonR.drawable.ic_avatar_default,
                    contentScale = ContentScale.Crop
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .graphicsLayer(shape = CircleShape, clip = true),
                contentScale = ContentScale.Crop
            )
            // The tinted badge sits on the top-right corner of the 48 dp avatar box, shifted 2 dp
            // right and 2 dp up so that it overhangs the circle.
            if (loggedIn) {
                Image(
                    painter = painterResource(CommonR.drawable.ic_vip_badge),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(2.dp, -2.dp),
                    colorFilter = ColorFilter.tint(Color(0xFFFFE054))
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (loggedIn) {
                // a missing or blank e-mail falls back to the default user name
                val name = memberText?.ifBlank { stringResource(CommonR.string.default_user_name) }
                    ?: stringResource(CommonR.string.default_user_name)
                Text(
                    text = name,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TitleTextStyle.copy(color = Color.White, fontWeight = FontWeight(510))
                )
            } else {
                // Without a member, only this label calls onClick. Taps elsewhere on the strip go
                // to the row click set by the caller.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .clickable(onClick = onClick),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(CommonR.string.login),
                        style = TitleTextStyle.copy(
                            color = LocalAppColors.current.textPrimary,
                            fontWeight = FontWeight(700)
                        )
                    )
                }
            }
            // The caption is chosen as follows. With a member, a non-blank headText is inserted
            // into expire_time_format, while null or blank text shows not_member. Without a
            // member, the login tip is shown.
            val description = if (loggedIn) {
                if (headText != null && !headText.isBlank()) {
                    stringResource(CommonR.string.expire_time_format, headText)
                } else {
                    stringResource(CommonR.string.not_member)
                }
            } else {
                stringResource(CommonR.string.login_tip)
            }
            Text(
                text = description,
                style = CaptionTextStyle.copy(
                    color = Color.White.copy(alpha = 0.6f),
                    fontWeight = FontWeight(510),
                    lineHeight = 14.sp
                )
            )
        }
        Image(
            painter = painterResource(R.drawable.ic_me_card_arrow),
            contentDescription = null,
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}

/**
 * Shows the points balance and a button. loggedIn only switches the button label between renew_now
 * and subscribe_now; the button calls onProduct in either case.
 */
@Composable
private fun CardBottom(
    modifier: Modifier,
    points: Int,
    loggedIn: Boolean,
    onProduct: () -> Unit
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = stringResource(CommonR.string.my_points),
                style = LabelTextStyle.copy(
                    color = Color.White.copy(alpha = 0.6f),
                    fontWeight = FontWeight(510)
                )
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(CommonR.drawable.ic_points),
                    contentDescription = null,
                    modifier = Modifier.size(width = 24.dp, height = 24.dp)
                )
                // -1 means the points are not known
                if (points != -1) {
                    // For example, 0 points still shows "0"; only exactly -1 hides the number and
                    // leaves the icon alone.
                    DisplayText(
                        text = points.toString(),
                        fontSize = 24.sp,
                        color = LocalAppColors.current.textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        PrimaryGradientButton(
            text = stringResource(if (loggedIn) CommonR.string.renew_now else CommonR.string.subscribe_now),
            modifier = Modifier
                .height(36.dp)
                .wrapContentWidth(),
            shape = RoundedCornerShape(36.dp),
            contentPadding = PaddingValues(horizontal = 18.dp),
            style = TitleTextStyle.copy(
                brush = LocalAppGradients.current.primary,
                fontWeight = FontWeight.SemiBold
            ),
            onClick = onProduct
        )
    }
}

/**
 * Shared settings row with an icon, a title that fills the remaining width through weight(1f),
 * optional tail text and a right arrow. A null or blank tail is not drawn.
 */
@Composable
private fun MeItem(
    drawableId: Int,
    titleId: Int,
    onClick: () -> Unit,
    tail: String? = null
) {
    // The outer 16 dp padding comes before the background, so the translucent rounded box is inset
    // from the screen edges. The inner 12 dp padding then insets the content inside the box.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(52.dp)
            .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(drawableId), contentDescription = null)
        Text(
            text = stringResource(titleId),
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .weight(1f)
                .wrapContentHeight(),
            color = LocalAppColors.current.textPrimary,
            style = BodyTextStyle
        )
        if (tail != null && !tail.isBlank()) {
            Text(
                text = tail,
                modifier = Modifier,
                color = LocalAppColors.current.textSecondary,
                style = CaptionTextStyle
            )
        }
        Image(painter = painterResource(CommonR.drawable.ic_arrow_right), contentDescription = null)
    }
}

/**
 * Stateless screen whose state all arrives as parameters. bean decides whether a member is shown.
 * vipInfo supplies the subscription flag, the points and the expiry text.
 */
@Composable
fun MeScreen(
    vipInfo: UserVipInfo,
    bean: MemberBean?,
    showBack: Boolean,
    onUserProfile: () -> Unit,
    onPointsRule: () -> Unit,
    onChargeRecord: () -> Unit,
    onShare: () -> Unit,
    onLogin: () -> Unit,
    onAboutClick: () -> Unit,
    onProduct: () -> Unit,
    onFeedBack: () -> Unit,
    onAiFeedBack: () -> Unit,
    onActionView: (String) -> Unit,
    onBack: () -> Unit
) {
    // Because remember is keyed on vipInfo, the derived state is rebuilt whenever a different
    // vipInfo is passed in, so the expiry text follows the current info.
    val memberText by remember(vipInfo) { derivedStateOf { getFailureTimeText(vipInfo) } }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(LocalAppColors.current.background)
    ) {
        // The column scrolls inside the status-bar and navigation-bar insets, so content taller
        // than the screen can still be reached.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
        ) {
            CommonTopBar(onBack = onBack)
            // isVip is true for any member, while loggedIn is true only when isSubscribed()
            // returns true. points goes through toInt(), so a value of -1 hides the number in
            // CardBottom.
            MeLoginCard(
                isVip = bean != null,
                loggedIn = vipInfo.isSubscribed(),
                points = vipInfo.points.toInt(),
                email = bean?.email,
                headPhoto = bean?.headPhoto,
                memberText = memberText,
                onMemberInfo = onUserProfile,
                onProduct = onProduct,
                onLogin = onLogin
            )
            // The record rows form the first group; the About and feedback rows follow after a 20
            // dp gap.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                MeItem(
                    drawableId = R.drawable.ic_me_recharge_record,
                    titleId = R.string.me_recharge_record,
                    onClick = onChargeRecord
                )
                MeItem(
                    drawableId = R.drawable.ic_me_points_record,
                    titleId = R.string.me_points_record,
                    onClick = onPointsRule
                )
            }
            Column(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // This row copies MeItem's styling by hand because its title needs an extra draw
                // step for the dot.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 12.dp)
                        .clickable(onClick = onAboutClick),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(painter = painterResource(R.drawable.ic_me_about), contentDescription = null)
                    // The Box takes the flexible width while the Text inside it wraps its content,
                    // so the dot is drawn right after the words instead of at the far edge of the
                    // row.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 10.dp)
                            .weight(1f)
                            .wrapContentHeight()
                    ) {
                        val dotColor = LocalAppColors.current.accent
                        // The radius is converted to pixels here because drawCircle works in
                        // pixels; at density 3, for example, it becomes 9 px.
                        val dotRadius = with(LocalDensity.current) { 3.dp.toPx() }
                        Text(
                            text = stringResource(R.string.me_about),
                            modifier = Modifier
                                .wrapContentSize()
                                .drawWithContent {
                                    drawContent()
                                    // dot at the top right corner of the title
                                    if (showBack) {
                                        // The dot's centre is one radius past the text's right
                                        // edge, level with its top edge. With a text width of 120
                                        // px and a radius of 9 px, the dot spans x 120 to 138 and
                                        // half of it rises above the text.
                                        drawCircle(dotColor, dotRadius, Offset(size.width + dotRadius, 0f))
                                    }
                                },
                            color = LocalAppColors.current.textPrimary,
                            style = BodyTextStyle
                        )
                    }
                    Image(painter = painterResource(CommonR.drawable.ic_arrow_right), contentDescription = null)
                }
                MeItem(
                    drawableId = R.drawable.ic_me_feedback,
                    titleId = R.string.me_feedback,
                    onClick = onFeedBack
                )
                MeItem(
                    drawableId = CommonR.drawable.ic_ai_feedback,
                    titleId = R.string.me_ai_feedback,
                    onClick = onAiFeedBack
                )
            }
        }
    }
}

/**
 * Takes the expiry text from the member when one exists, otherwise from the guest info, and
 * returns null when neither is present.
 */
private fun getFailureTimeText(vipInfo: UserVipInfo): String? {
    val member = vipInfo.member
    if (member != null) {
        // This returns even when the member's permission is null. In that case the result is null
        // and the guest info is never checked.
        return member.permission?.failureTimeText
    }
    val g = vipInfo.guestInfoBean
    if (g != null) {
        return g.permission?.failureTimeText
    }
    return null
}
