/*
 * Renders the product choices on an account screen. ProductItems takes at most the first two
 * products and draws each as a points card or a subscription card, chosen by isSubProduct. Each
 * card stacks a clickable Spacer carrying the animated border and fill, the card content, and a
 * tag badge that appears only on the selected second card. A click records a purchase analytics
 * event and then passes the product up; the caller owns the selection, which is matched by
 * equality. ProductError is a separate centered image-and-text message.
 */
package account.components

import account.R
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennovia.data.model.ProductBean
import common.R as CommonR
import kotlinx.coroutines.delay
import app.analytics.AnalyticsTracker.trackProductPurchase
import app.ui.components.AnimatedNumberTextFull as AnimationNumberText
import app.ui.components.ChildDesign as TextSpan
import app.ui.components.animateAppear
import app.ui.components.buildChildDesignString
import ui.theme.CaptionTextStyle
import ui.theme.LocalAppColors
import ui.theme.LocalLitVideoColors
import ui.theme.TitleTextStyle
import java.util.Locale

// 根据选中状态生成带透明度动画的边框
@Composable
private fun border(modifier: Modifier, selected: Boolean, cornerRadius: Dp = 20.dp): Modifier {
    // Animates between full opacity and 0.8, so cards that are not selected look slightly dimmed;
    // each change of selected retargets the animation.
    val alpha by animateFloatAsState(
        targetValue = if (selected) 1f else 0.8f
    )

    // 根据是否选中应用不同的边框颜色
    val borderModifier = modifier.alpha(alpha).then(
        if (selected) {
            Modifier.border(
                width = 2.dp,
                color = LocalLitVideoColors.current.primary,
                shape = RoundedCornerShape(cornerRadius)
            )
        } else {
            // Both gradient stops are the same 10% white, so the unselected outline is a flat,
            // faint line rather than a visible gradient.
            Modifier.border(
                width = 2.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(Color.White.copy(alpha = 0.1f), Color.White.copy(alpha = 0.1f))
                ),
                shape = RoundedCornerShape(cornerRadius)
            )
        }
    )
    // Callers chain background, clip and clickable after this, so the alpha layer also dims the
    // background they add.
    return borderModifier
}

/**
 * Returns the first run of characters that are not digits, dots or commas, found after trimming,
 * e.g. "$9.99" gives "$", "US$ 12,00" gives "US$ " with its space, and "9.99 €" gives " €".
 */
private fun extractCurrencySymbol(priceString: String): String {
    return try {
        val regex = "([^\\d.,]+)".toRegex()
        val matchResult = regex.find(priceString.trim())
        // Group 1 spans the whole match; when nothing matches, an empty string is returned, so the
        // price shows with no symbol.
        matchResult?.groups?.get(1)?.value ?: ""
    } catch (e: Exception) {
        ""
    }
}

/**
 * isSelect marks the recommended slot; the badge needs both isSelect and selected to be true, so
 * it never shows on an unselected card.
 */
@Composable
private fun NewConsumeProductItem(
    selected: Boolean,
    product: ProductBean,
    modifier: Modifier = Modifier,
    isSelect: Boolean = false,
    onClick: () -> Unit
) {
    // The Spacer fills the Box, whose size comes from the Row, so the padded Row sets the card
    // height. The Spacer also holds the click target. A selected card gets a transparent fill, and
    // other cards get 10% white.
    Box(
        modifier = modifier
    ) {
        // 边框
        Spacer(
            modifier = border(Modifier.matchParentSize(), selected, 14.dp)
                .background(Color.White.copy(alpha = if (selected) 0f else 0.1f), RoundedCornerShape(14.dp))
                .clip(RoundedCornerShape(14.dp))
                .clickable { onClick() }
        )
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 22.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val pointsFormat = stringResource(R.string.points_format)
            val pointsBrush = LocalLitVideoColors.current.primaryBrush
            // The points value is inserted into the localized format as a span painted with the
            // primary gradient at 18sp. The result is remembered per format string.
            val pointsText = remember(pointsFormat) {
                pointsFormat.buildChildDesignString(
                    TextSpan(product.points, SpanStyle(brush = pointsBrush, fontSize = 18.sp))
                )
            }
            Text(
                text = pointsText,
                style = TitleTextStyle.copy(fontWeight = FontWeight.Bold),
                color = LocalAppColors.current.textPrimary
            )
            // actualPrice is shown as it arrives, already carrying its currency, and is not
            // reformatted here.
            Text(
                text = product.actualPrice,
                style = TitleTextStyle.copy(fontWeight = FontWeight.Bold),
                color = LocalAppColors.current.textPrimary,
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                textAlign = TextAlign.Center
            )
        }

        // 让推荐项目在视觉上更突出
        Box(
            modifier = Modifier
                .padding(end = 12.dp)
                .offset(y = (-8).dp)
                .align(Alignment.TopEnd)
                .animateAppear(isSelect && selected)
                .height(18.dp),
            contentAlignment = Alignment.Center
        ) {
            // FillBounds stretches the tag image to the badge size, which is 18dp high and as wide
            // as the padded text; the -8dp offset lifts the badge over the card's top edge.
            Image(
                painter = painterResource(R.drawable.bg_product_tag),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Text(
                modifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.consume_tag),
                style = CaptionTextStyle.copy(fontWeight = FontWeight.Bold),
                color = LocalAppColors.current.textPrimary
            )
        }
    }
}

/**
 * referenceMonthlyPrice is the amount of the monthly plan. The yearly card shows it first and then
 * switches to its own per-month average.
 */
@Composable
private fun NewSubscriptionProductItem(
    selected: Boolean,
    referenceMonthlyPrice: Float,  // 月订阅价格
    product: ProductBean,
    modifier: Modifier = Modifier,
    isRecommended: Boolean = false,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
    ) {
        // 边框
        Spacer(
            modifier = border(Modifier.matchParentSize(), selected, 14.dp)
                .background(Color.White.copy(alpha = if (selected) 0f else 0.1f), RoundedCornerShape(14.dp))
                .clip(RoundedCornerShape(14.dp))
                .clickable { onClick() }
        )
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 13.dp)
        ) {
            // Billing periods are ISO 8601 durations; P1Y, P1M and P1W get their own labels, and
            // any other value, including null, gets the default label.
            val billingPeriod = product.billingPeriod
            // 根据计费周期确定类型名称
            val periodName = when (billingPeriod) {
                "P1Y" -> stringResource(R.string.period_yearly) // 包年
                "P1M" -> stringResource(R.string.period_monthly) // 包月
                "P1W" -> stringResource(R.string.period_weekly)   // 包周
                else -> stringResource(R.string.period_default) // 默认
            }

            Column(
                modifier = Modifier.align(Alignment.CenterStart)
            ) {
                Text(
                    text = periodName,
                    style = TitleTextStyle.copy(fontWeight = FontWeight.Bold),
                    color = LocalAppColors.current.textPrimary
                )
                // Only yearly plans get the second line, which joins the formatted yearly price
                // and the bonus text built with 12000 as its argument.
                if (billingPeriod == "P1Y") {
                    val included = stringResource(R.string.yearly_price_format, product.actualPrice)
                    val reference12Months = stringResource(R.string.yearly_bonus_format, 12000)
                    Text(
                        text = included + " · " + reference12Months,
                        modifier = Modifier.padding(top = 5.dp),
                        style = CaptionTextStyle.copy(letterSpacing = 0.sp),
                        color = LocalAppColors.current.textPrimary.copy(alpha = 0.5f),
                        textAlign = TextAlign.Start
                    )
                }
            }
            // 计算月平均价格
            val monthlyPrice = when (billingPeriod) {
                "P1Y" -> String.format(Locale.ENGLISH, "%.2f", (product.actualPriceAmount ?: 0f) / 12)
                "P1M" -> String.format(Locale.ENGLISH, "%.2f", product.actualPriceAmount ?: 0f)
                else -> String.format(Locale.ENGLISH, "%.2f", product.actualPriceAmount ?: 0f)
            }
            // 格式化价格显示
            if (billingPeriod == "P1Y") {
                // Starts from the reference monthly price, e.g. 9.99 becomes "9.99". remember has
                // no key, so later changes to referenceMonthlyPrice do not reset it.
                // Locale.ENGLISH keeps the dot as the decimal separator in every locale.
                var priceDue by remember {
                    mutableStateOf(
                        String.format(
                            Locale.ENGLISH,
                            "%.2f",
                            referenceMonthlyPrice
                        )
                    )
                }
                Row(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Holds only the currency symbol taken from the formatted price; the number
                    // comes next from priceDue.
                    val savePrice = extractCurrencySymbol(product.actualPrice)
                    Text(
                        text = savePrice,
                        style = TitleTextStyle.copy(fontWeight = FontWeight.Bold),
                        color = LocalAppColors.current.textPrimary
                    )
                    // Receives priceDue as state, so setting it from the effect below recomposes
                    // this text with the new value.
                    AnimationNumberText(
                        text = priceDue,
                        fontSize = 18.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "/mo",
                        style = TitleTextStyle.copy(fontWeight = FontWeight.Bold),
                        color = LocalAppColors.current.textPrimary
                    )
                }
                // 延迟后从参考月价切换为实际月均价
                LaunchedEffect(Unit) {
                    // Runs once when the yearly branch enters composition. After 1.5s it replaces
                    // the reference price with the yearly amount divided by 12, e.g. 59.99 / 12 =
                    // 4.999, which shows as "5.00". A null amount becomes "0.00".
                    delay(1500)
                    priceDue = monthlyPrice
                }
            } else {
                // Other periods join the symbol with the Float's own toString rather than a
                // two-decimal format, so 10f shows as "10.0/mo"; weekly plans are also suffixed
                // /mo.
                Text(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    text = extractCurrencySymbol(product.actualPrice) + product.actualPriceAmount + "/mo",
                    style = TitleTextStyle.copy(fontWeight = FontWeight.Bold),
                    color = LocalAppColors.current.textPrimary
                )
            }
        }

        // Starts false, so the badge stays hidden until the delayed effect below sets it.
        var isTextAnimated by remember { mutableStateOf(false) }
        Box(
            modifier = Modifier
                .padding(end = 12.dp)
                .offset(y = (-8).dp)
                .align(Alignment.TopEnd)
                .animateAppear(isTextAnimated && selected)
                .height(18.dp),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.bg_product_tag),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Text(
                modifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.subscription_tag),
                style = CaptionTextStyle.copy(fontWeight = FontWeight.Bold),
                color = LocalAppColors.current.textPrimary
            )
        }
        // Keyed on Unit, this runs once per card. Only the recommended card sets the flag, after
        // 500ms, and the badge still shows only while that card is selected.
        LaunchedEffect(Unit) {
            if (isRecommended) {
                delay(500)
                isTextAnimated = true
            }
        }
    }
}

// 商品加载失败时的提示
@Composable
fun ProductError(
    modifier: Modifier = Modifier
) {
    // Stacks an error image, a title and a centered message in the middle of the space it is
    // given.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(CommonR.drawable.img_product_error),
            contentDescription = null,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        Text(
            text = stringResource(CommonR.string.product_error_title),
            modifier = Modifier.padding(top = 25.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight(600),
            color = Color.White.copy(alpha = 0.65f)
        )
        Text(
            text = stringResource(CommonR.string.product_error_message),
            modifier = Modifier.padding(horizontal = 36.dp),
            fontSize = 12.sp,
            lineHeight = 12.sp,
            fontWeight = FontWeight(500),
            color = Color.White.copy(alpha = 0.65f),
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun ProductItems(
    modifier: Modifier,
    selectedProduct: ProductBean?,
    products: List<ProductBean>,
    onProductSelected: (ProductBean) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Renders at most indices 0 and 1. Products beyond the second are ignored, missing ones
        // are skipped, and an empty list renders an empty column.
        for (i in 0..1) {
            val product = products.getOrNull(i) ?: continue
            // isSubProduct decides the card kind for each slot on its own, so the two cards can be
            // of different kinds.
            if (!product.isSubProduct) {
                // Selection is matched with ==, so it depends on ProductBean's equals.
                val isSelected = selectedProduct == product
                // The positional argument is isSelect, which is true only for the second slot;
                // weight(1f) gives both cards an equal share of the column height.
                NewConsumeProductItem(
                    selected = isSelected,
                    product = product,
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .weight(1f)
                        .fillMaxWidth(),
                    if (i == 1) {
                        true
                    } else {
                        false
                    }
                ) {
                    // Analytics is recorded before the selection callback on every click,
                    // including clicks on a card that is already selected.
                    trackProductPurchase(product)
                    onProductSelected(product)
                }
            } else {
                val isSelected = selectedProduct == product
                // width holds the amount of the first P1M product anywhere in the full list, not
                // just the two shown. It falls back to 0f when there is no such product or its
                // amount is null, and the yearly card then starts its price at "0.00".
                val width =
                    products.firstOrNull { it.billingPeriod == "P1M" }?.actualPriceAmount
                        ?: 0f
                // The subscription card in the second slot is passed isRecommended = true, which
                // lets its badge appear after the delay.
                NewSubscriptionProductItem(
                    selected = isSelected,
                    product = product,
                    referenceMonthlyPrice = width,
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .weight(1f)
                        .fillMaxWidth(),
                    isRecommended = i == 1
                ) {
                    trackProductPurchase(product)
                    onProductSelected(product)
                }
            }
        }
    }

}
