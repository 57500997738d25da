/*
 * Renders a paged history of point-log entries under a points summary card, with pull-to-refresh
 * and an empty placeholder. RechargeRecordScreenRoute collects the VIP state and the paging flow
 * from PagedVipViewModel, passes both into the private RechargeRecordScreen, and refreshes the
 * paging data whenever the points value changes. The screen keeps one list of expanded entries and
 * gives each row an expanded flag and a toggle callback, so rows hold no expansion state of their
 * own. Each ExpandableItem derives its label, signed amount and time from its bean, and when
 * expanded shows OrderInfo and, for some types, Status.
 */
package account.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.fennovia.account.R
import com.fennovia.data.model.PointLogBean
import common.R as CommonR
import app.ui.components.AnimatedNumberTextCompact
import app.ui.components.PrimarySmallCard
import app.ui.components.topBar as commonTopBar
import app.ui.components.defaultEmptyPage
import app.billing.product.UserVipInfo
import androidx.compose.foundation.layout.systemBarsPadding as screenInsetsPadding
import ui.theme.AmountTextStyle
import ui.theme.BodyTextStyle
import ui.theme.ButtonTextStyle
import ui.theme.LocalAppBrushes
import ui.theme.LocalAppColors
import ui.theme.SmallTextStyle
import app.logging.DateFormatter

/**
 * One log row: a fixed-height header with label, time and amount, plus a detail panel that
 * animates open when the caller's expanded flag is true; tapping only calls onClick and never
 * flips expansion itself.
 */
@Composable
private fun ExpandableItem(
    modifier: Modifier,
    bean: PointLogBean,
    expanded: Boolean,
    onClick: () -> Unit
) {
    // Animates from 0 to 1 (or back) over 500 ms at constant speed; the arrow multiplies it by
    // 180, so halfway through (0.5) the arrow sits at 90 degrees.
    val rotationState by animateFloatAsState(
        targetValue = if (expanded) 1f else 0f,
        animationSpec = tween(durationMillis = 500, easing = LinearEasing),
        label = ""
    )

    // 只有这些类型可以展开详情
    val isIncome by remember(bean) {
        // Besides gating the click, this sets the arrow's alpha to 0 for other types; the
        // invisible arrow still takes up layout space, so amounts stay aligned across rows.
        derivedStateOf { listOf(1, 2, 4, 5).contains(bean.type) }
    }
    val order by remember(bean) {
        // Type 6 gets a '±' prefix and every other type gets '+', with num appended as it is; for
        // example type 6 with num 50 shows "±50", and type 2 with num 50 shows "+50".
        derivedStateOf { "${if (bean.type == 6) '±' else '+'}${bean.num}" }
    }
    val time by remember(bean) {
        // createAt is multiplied by 1000 before formatting, so a stored value of 60 reaches
        // format2 as 60000.
        derivedStateOf { DateFormatter.format2(bean.createAt * 1000) }
    }
    val isGain by remember(bean) {
        // Only types 1 and 2 add the Status row under the order details; types 4 and 5 can expand
        // but show only OrderInfo.
        derivedStateOf { bean.type == 1 || bean.type == 2 }
    }

    val context = LocalContext.current
    // A non-blank typeName from the bean always wins; otherwise the numeric type is mapped to a
    // string resource, with 3 and 7 sharing a label, 4 and 5 sharing another, and any unlisted
    // type falling to the generic one.
    val type by remember(bean) {
        derivedStateOf {
            val typeName = bean.typeName
            if (typeName.isBlank()) {
                when (bean.type) {
                    1 -> context.getString(R.string.point_type_1)
                    2 -> context.getString(R.string.point_type_2)
                    3, 7 -> context.getString(R.string.point_type_3)
                    4, 5 -> context.getString(R.string.point_type_4)
                    6 -> context.getString(R.string.point_type_6)
                    else -> context.getString(R.string.point_type_other)
                }
            } else {
                typeName
            }
        }
    }
    // With enabled = false the click handler is ignored, so rows outside types 1, 2, 4 and 5 can
    // never be toggled open.
    Column(
        modifier = modifier
            .clickable(enabled = isIncome, onClick = onClick)
    ) {
        // Label/time and amount/arrow are aligned separately to the start and end of this 64 dp
        // Box rather than sharing a Row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(LocalAppColors.current.background)
        ) {
            // 創建包含類型和時間兩行文字的 Column
            Column(
                modifier = Modifier
                    .wrapContentWidth()
                    .align(Alignment.CenterStart)
            ) {
                // 第一行：類型文字
                Text(
                    text = type,
                    color = LocalAppColors.current.textPrimary,
                    fontSize = 13.sp
                )

                // 第二行：時間文字
                Text(
                    text = time,
                    style = SmallTextStyle.copy(color = LocalAppColors.current.textSecondary)
                )
            }

            // 右邊：充值數量 + 箭頭
            Row(
                modifier = Modifier
                    .wrapContentWidth()
                    .align(Alignment.CenterEnd),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val fontWeight = FontWeight.Bold
                // Order status 2 or 3 paints the amount with a gradient whose two stops are the
                // same color, so it looks flat; any other status, including a null orderInfo, uses
                // the theme's amount gradient.
                val amountBrush = if (bean.orderInfo?.status == 3 || bean.orderInfo?.status == 2) {
                    Brush.linearGradient(listOf(Color(0xFF888197), Color(0xFF888197)))
                } else {
                    LocalAppBrushes.current.amountGradient
                }
                Text(
                    text = order,
                    style = AmountTextStyle.copy(brush = amountBrush, fontWeight = fontWeight)
                )
                // contentDescription is null, so accessibility services skip this arrow.
                Image(
                    painter = painterResource(R.drawable.ic_expand_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .wrapContentWidth()
                        .graphicsLayer {
                            // At rotationState 1 the arrow is turned 180 degrees, which marks the
                            // expanded state.
                            rotationZ = rotationState * 180
                            alpha = if (isIncome) 1f else 0f
                        }
                )
            }
        }

        // 點數詳情內容
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            // The bottom padding and 10 dp spacing apply only inside the animated panel, so
            // collapsed rows keep exactly the 64 dp header height.
            Column(
                modifier = Modifier
                    .padding(bottom = 10.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OrderInfo(bean = bean)
                // allArrived is true only for type 1, which changes the wording Status shows for
                // status 1.
                if (isGain) {
                    Status(
                        status = bean.orderInfo?.status,
                        allArrived = bean.type == 1
                    )
                }
            }
        }
        // The divider sits inside the clickable Column, so tapping it toggles the row too.
        HorizontalDivider(thickness = 1.dp, color = LocalAppColors.current.divider)
    }

}

/**
 * Shows either a redeem-code layout (types 4 and 5) or a purchase layout (price, order number,
 * product), each line drawn through OrderInfoText.
 */
@Composable
private fun OrderInfo(bean: PointLogBean) {
    // Only this flag decides the layout and whether the copy icon appears.
    val isCodeType by remember { derivedStateOf { bean.type == 4 || bean.type == 5 } }
    // 使用 LocalContext 获取 Context
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(LocalAppColors.current.cardBackground, RoundedCornerShape(10.dp))
            .padding(12.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Carries the source or product label into the format strings; it stays empty if
            // nothing matches, so the line still renders with a blank argument.
            var text = ""
            if (isCodeType) {
                // A missing orderInfo or code formats as an empty string rather than "null".
                OrderInfoText(stringResource(R.string.order_code, bean.orderInfo?.code ?: ""))
                when (bean.type) {
                    4 -> text = context.getString(R.string.code_source_type_4)
                    5 -> text = context.getString(R.string.code_source_type_5)
                }
                OrderInfoText(stringResource(R.string.order_code_source, text))
            } else {
                // Price is shown only when it is non-null, non-blank and not the exact string "0";
                // "0.00" would still be displayed because the check compares text, not numbers.
                if (!bean.orderInfo?.price.isNullOrBlank() && bean.orderInfo?.price != "0") {
                    OrderInfoText(stringResource(R.string.order_price, bean.orderInfo?.price ?: ""))
                }
                OrderInfoText(stringResource(R.string.order_number, bean.orderInfo?.orderNo ?: ""))
                // A null orderInfo or permissionsName leaves text empty, so the product line shows
                // the label with nothing after it.
                bean.orderInfo?.permissionsName?.let { text = it }
                OrderInfoText(stringResource(R.string.order_product, text))
            }
        }

        // 有兑换码时显示复制图标
        if (isCodeType && !bean.orderInfo?.code.isNullOrBlank()) {
            // Drawn in the Box's top-end corner on top of the text column, and only when a
            // non-blank code exists.
            Image(
                painter = painterResource(CommonR.drawable.ic_copy),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(RoundedCornerShape(2.dp))
                    .wrapContentWidth()
                    .clickable {
                        // Copies the raw code string, with an empty string if it became null after
                        // this composition.
                        copyToClipboard(context, bean.orderInfo?.code ?: "")
                    }
            )
        }
    }
}

// 辅助函数：复制到剪贴板
private fun copyToClipboard(context: Context, text: String) {
    // Any exception raised while getting the clipboard, setting the clip or showing the toast is
    // caught and dropped, so the user just sees no toast.
    try {
        // The cast is nullable, so a missing service skips setPrimaryClip through the safe call.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("copy code", text)
        clipboard?.setPrimaryClip(clip)
        // The toast runs even when clipboard was null, since only setPrimaryClip is guarded by the
        // safe call.
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
    }
}

/**
 * One status line with an icon and text, chosen from the order status; the caller only shows it
 * for types 1 and 2.
 */
@Composable
private fun Status(status: Int?, allArrived: Boolean) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Statuses 2 and 3 share one icon; status 1, any other value and null all use ic_status_1.
        val icon = when (status) {
            1 -> painterResource(CommonR.drawable.ic_status_1)
            2 -> painterResource(CommonR.drawable.ic_status_2_3)
            3 -> painterResource(CommonR.drawable.ic_status_2_3)
            else -> painterResource(CommonR.drawable.ic_status_1)
        }
        Image(painter = icon, contentDescription = null)
        Text(
            text = when (status) {
                // For any status other than 1, 2 or 3, including null, the text is empty while the
                // icon still shows.
                1 -> if (allArrived) stringResource(R.string.order_status_1_type_1) else stringResource(R.string.order_status_1)
                2 -> stringResource(R.string.order_status_2)
                3 -> stringResource(R.string.order_status_3)
                else -> ""
            },
            style = BodyTextStyle.copy(color = LocalAppColors.current.textSecondary)
        )
    }
}

/**
 * Summary card showing the points balance and a buy button whose label depends on the subscription
 * state in viewModel.
 */
@Composable
private fun PointsBuyCard(
    modifier: Modifier,
    viewModel: UserVipInfo,
    onBuyClick: () -> Unit
) {
    // Recomputed only when viewModel is a different instance or when state read inside
    // isSubscribed changes; it only picks the button label.
    val selectedId by remember(viewModel) { derivedStateOf { viewModel.isSubscribed() } }

    PrimarySmallCard(
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .matchParentSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // 標題
                Text(
                    text = stringResource(CommonR.string.my_points),
                    style = BodyTextStyle.copy(
                        color = Color.White.copy(alpha = 0.6f),
                        fontWeight = FontWeight(510)
                    )
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(CommonR.drawable.ic_points),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp, 20.dp)
                    )
                    // 只在 points != -1 時顯示數字
                    if (viewModel.points != -1L) {
                        // Points are shown as their full decimal string, for example 1200L becomes
                        // "1200".
                        AnimatedNumberTextCompact(
                            text = viewModel.points.toString(),
                            fontSize = 23.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // 按鈕
            Row(
                modifier = Modifier
                    .height(36.dp)
                    .background(Color.White, RoundedCornerShape(50))
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onBuyClick)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(
                        if (selectedId) CommonR.string.points_buy_subscribed else CommonR.string.points_buy
                    ),
                    modifier = Modifier.padding(5.dp),
                    style = ButtonTextStyle.copy(
                        brush = LocalAppBrushes.current.buttonGradient,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    }
}

/**
 * Lays out the header image, top bar, points card and refreshable list; expandedItems is the only
 * state it owns.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RechargeRecordScreen(
    onBack: () -> Unit,
    onRecord: () -> Unit,
    viewModel: UserVipInfo,
    pagingItems: LazyPagingItems<PointLogBean>,
) {
    // 🔧 在這裡統一管理 expandedItems 狀態
    var expandedItems = remember { mutableStateListOf<PointLogBean?>(null) }

    // The header image is drawn first so the Column's content is painted over it.
    Box(
        modifier = Modifier
            .background(LocalAppColors.current.background)
            .screenInsetsPadding()
    ) {
        Image(
            painter = painterResource(CommonR.drawable.bg_header),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        Column {

            commonTopBar(
                onBack = onBack,
                title = stringResource(R.string.recharge_record_title)
            )
            // onBuyClick is wired to onRecord, which the route turns into
            // onProduct("RecordCharge").
            PointsBuyCard(
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 20.dp)
                    .fillMaxWidth()
                    .height(90.dp),
                viewModel = viewModel,
                onBuyClick = onRecord
            )
            // refresh is also Loading during the first load, so the refresh indicator shows then
            // as well, not only after a pull.
            PullToRefreshBox(
                isRefreshing = pagingItems.loadState.refresh is LoadState.Loading,
                onRefresh = pagingItems::refresh,
                modifier = Modifier.fillMaxSize()
            ) {
                LazyColumn(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .fillMaxHeight(),
                    contentPadding = PaddingValues(bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Keys come from itemKey() so rows keep their identity across pages, and
                    // bean.type is used as the content type, giving null for placeholders.
                    items(
                        count = pagingItems.itemCount,
                        key = pagingItems.itemKey(),
                        contentType = { index ->
                            pagingItems[index]?.type
                        }
                    ) { index ->
                        val bean = pagingItems[index]
                        // Placeholder slots (null beans) render nothing, so unloaded positions
                        // take no space.
                        if (bean != null) {
                            ExpandableItem(
                                modifier = Modifier
                                    .padding(horizontal = 16.dp)
                                    .fillMaxWidth()
                                    .animateItem(),
                                bean = bean,
                                expanded = expandedItems.contains(bean),
                                onClick = {
                                    if (expandedItems.contains(bean)) {
                                        // expandedItems is a snapshot list, so adding or removing
                                        // a bean recomposes the rows that read it; it is held in a
                                        // plain remember, so expansion resets when the screen is
                                        // recreated.
                                        expandedItems.remove(bean)
                                    } else {
                                        expandedItems.add(bean)
                                    }
                                }
                            )
                        }
                    }

                    // This item always exists after the rows but draws content only when the list
                    // is empty.
                    item {
                        // The empty page appears only once a refresh is no longer loading and no
                        // items came back, whether that refresh succeeded or failed.
                        if (pagingItems.loadState.refresh !is LoadState.Loading && pagingItems.itemCount < 1) {
                            defaultEmptyPage(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillParentMaxHeight(0.65f)
                            )
                        }
                    }
                }
            }
        }
    }


}

/**
 * Entry point: reads state from PagedVipViewModel, builds the screen and keeps the list in step
 * with the points balance.
 */
@Composable
fun RechargeRecordScreenRoute(
    onBack: () -> Unit,
    onProduct: (String) -> Unit,
    viewModel: PagedVipViewModel = hiltViewModel()
) {

    // vipState is a StateFlow-like source; its current value is passed to the screen as the
    // UserVipInfo argument.
    val viewState by viewModel.vipState.collectAsState()
    // collectAsLazyPagingItems ties paging collection to this composition; the same handle is used
    // for the refresh below.
    val tabViewModel = viewModel.pagedItems.collectAsLazyPagingItems()

    // The product route is fixed to "RecordCharge" for the buy button.
    RechargeRecordScreen(
        onBack = onBack, onRecord = { onProduct("RecordCharge") }, viewState,
        tabViewModel
    )
    // Saved with rememberSaveable so the last points value that triggered a refresh survives
    // recreation and does not refresh again for the same value.
    var isRecharge by rememberSaveable { mutableStateOf(0L) }
    // 點數變化時刷新列表
    LaunchedEffect(viewState.points) {
        // For example, starting at 0 with points 0 does nothing; points changing to 120 refreshes
        // once and stores 120; a later change to 150 refreshes again.
        if (isRecharge != viewState.points) {
            tabViewModel.refresh()
            isRecharge = viewState.points
        }

    }
}

/**
 * Single-line detail text that ends with an ellipsis when too long, used for every line in
 * OrderInfo.
 */
@Composable
private fun OrderInfoText(
    text: String
) {
    Text(
        text = text,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = BodyTextStyle.copy(color = LocalAppColors.current.textSecondary)
    )
}
