/*
 * Builds the Compose purchase screen. productRoute collects state from UpgradeViewModel and
 * RetentionViewModel and passes it down to productScreen, which draws a video header and picks the
 * body from the SKU state. On success, productContent splits the products into a subscription page
 * and a points page inside a two-page pager, and each productPage tracks its own selected product
 * and forwards the buy click upward. The top bar's back action goes to the retention view model
 * while retentionShown and processing are both false, and calls onBack otherwise. A purchase
 * success event and any retention close event both end in onBack through the small FlowCollector
 * classes.
 */
package account.ui

import account.R
import app.analytics.AnalyticsTracker
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import billing.TraceScope
import com.fennovia.data.model.ProductBean
import com.fennovia.data.model.WhatsNewBean
import common.R as CommonR
import app.ui.components.defaultErrorPage as errorContent
import account.components.ProductItems as productItems
import kotlinx.coroutines.flow.SharedFlow
import ui.theme.LocalAppColors
import ui.theme.LocalExtendedColors
import ui.theme.bodyTextStyle
import ui.theme.smallTextStyle
import ui.theme.titleTextStyle
import app.billing.products.UpgradeState
import app.billing.products.UpgradeViewModel
import video.VideoBackground as VideoPlayer
import app.ui.components.CustomCentralContentTopBar as backTopBar
import app.ui.components.LoadingDialog as loadingDialog
import app.ui.components.TabIndicator as pagerTabs
import app.ui.components.primaryGradientButton

// Shows purchase results as toasts and calls success once a purchase completes.
@Composable
fun handlePurchaseEvent(
    flow: SharedFlow<TraceScope>,
    success: () -> Unit
) {
    // The context is read during composition because the LaunchedEffect block below is not
    // composable; the collector needs it to build error messages.
    val context = LocalContext.current
    // Keyed on the flow, so recomposing with the same flow keeps a single running collector, while
    // a different flow instance cancels the old collection and starts a new one.
    LaunchedEffect(flow) {
        flow.collect(PurchaseEffectCollector(context, success))
    }
}

/**
 * Draws a backdrop and the two-page product pager pinned to the bottom of the caller's Box. The
 * BoxScope is passed in because align is only available inside that scope. Page 0 gets
 * subscription products and any other page gets point products. showPager only controls whether
 * the user can swipe.
 */
@Composable
fun productContent(
    boxScope: BoxScope,
    upgrade: UpgradeState.Success,
    pagerState: PagerState,
    showPager: Boolean,
    onBuyClick: (ProductBean) -> Unit
) {
    // Each page shows at most two products
    val subProducts = remember(upgrade) { upgrade.productBeans.filter { it.isSubProduct }.take(2) }
    // Both lists are recomputed only when a new upgrade state arrives. Example: products [sub A,
    // point B, sub C, sub D] give subscriptions [A, C] and points [B], so D is never shown.
    val pointProducts = remember(upgrade) { upgrade.productBeans.filter { !it.isSubProduct }.take(2) }

    Box(modifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) }.fillMaxWidth()) {
        // matchParentSize sizes the backdrop to the pager without affecting how the Box is
        // measured. The weights 1 and 3 split it into a top quarter that fades from a transparent
        // colour into the background and a solid lower three quarters.
        Column(modifier = Modifier.matchParentSize()) {
            Spacer(
                Modifier.fillMaxWidth().weight(1f).background(
                    Brush.verticalGradient(listOf(Color(0x0002001D), LocalAppColors.current.background))
                )
            )
            Spacer(Modifier.fillMaxWidth().weight(3f).background(LocalAppColors.current.background))
        }
        // The 50dp top padding leaves the faded strip of the backdrop visible above the pages.
        // When showPager is false, swiping is disabled, but the pager can still be moved in code,
        // as productRoute does.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().padding(top = 50.dp),
            verticalAlignment = Alignment.Top,
            userScrollEnabled = showPager
        ) { page ->
            if (page == 0) {
                productPage(
                    showSubscription = true,
                    products = subProducts,
                    modifier = Modifier.fillMaxWidth(),
                    onBuyClick = onBuyClick
                )
            } else {
                // Every page other than 0 lands here. The pager has only two pages because
                // productRoute creates its state with a count of 2.
                productPage(
                    showSubscription = false,
                    products = pointProducts,
                    modifier = Modifier.fillMaxWidth(),
                    onBuyClick = onBuyClick
                )
            }
        }
    }
}

/**
 * One pager page: header image, tip text, the selectable product row, a buy button and, on the
 * subscription page only, a points badge and a note. Selection is local to the page, so the two
 * pages keep separate selections.
 */
@Composable
fun productPage(
    showSubscription: Boolean,
    products: List<ProductBean>,
    modifier: Modifier = Modifier,
    onBuyClick: (ProductBean) -> Unit
) {
    // Starts with the first product, or null for an empty list, and has no key, so it is not reset
    // when products changes later. A null selection disables the buy button.
    var selectedProduct by remember { mutableStateOf(products.firstOrNull()) }
    Box(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(bottom = 12.dp)) {
            Image(
                painter = painterResource(R.drawable.product_header),
                contentDescription = null,
                modifier = Modifier.padding(horizontal = 16.dp),
                contentScale = ContentScale.FillWidth
            )
            Text(
                text = stringResource(R.string.product_tip),
                modifier = Modifier.padding(start = 16.dp, top = 10.dp, end = 10.dp),
                color = LocalAppColors.current.onBackground.copy(alpha = 0.7f),
                style = bodyTextStyle.copy(fontSize = 14.sp)
            )

            // IntrinsicSize.Min sets the row's height from its children's minimum intrinsic height
            // instead of letting it stretch.
            productItems(
                Modifier.padding(start = 4.dp, top = 20.dp, end = 4.dp).fillMaxWidth().height(IntrinsicSize.Min),
                selectedProduct,
                products,
                onProductSelected = { selectedProduct = it }
            )

            // The box is 66dp tall and the button is 54dp, pinned to the bottom. This leaves 12dp
            // above the button, where the TopEnd badge sits and overlaps the button's top edge.
            Box(
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 14.dp)
                    .height(66.dp)
                    .fillMaxWidth()
            ) {
                // The spinner shows from the isPurchasing flag of the bean held in
                // selectedProduct. The click logs the analytics event first and then hands the
                // current selection to onBuyClick. It does nothing when the selection is null.
                primaryGradientButton(
                    text = stringResource(CommonR.string.buy_now),
                    modifier = Modifier.align(Alignment.BottomCenter).height(54.dp).fillMaxWidth(),
                    isLoading = selectedProduct?.isPurchasing == true,
                    enabled = selectedProduct != null,
                    onClick = {
                        AnalyticsTracker.logEvent("Buy", "BuyClick")
                        selectedProduct?.let { onBuyClick(it) }
                    }
                )

                if (showSubscription) {
                    Row(
                        modifier = Modifier.align(Alignment.TopEnd)
                            .padding(end = 8.dp)
                            .border(1.dp, Color(0xFFAAAAAA), RoundedCornerShape(50))
                            .background(Color(0xFF0E0618), RoundedCornerShape(50))
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The badge value follows the selection: a yearly period ("P1Y") shows
                        // 1000, and any other period or no selection shows 600.
                        Text(
                            text = if (selectedProduct?.billingPeriod == "P1Y") "1000" else "600",
                            style = titleTextStyle.copy(
                                brush = LocalExtendedColors.current.highlightBrush,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        Text(
                            text = stringResource(R.string.points_label),
                            style = titleTextStyle.copy(color = Color.White, fontWeight = FontWeight.Medium)
                        )
                    }
                }
            }

            if (showSubscription) {
                Text(
                    text = stringResource(R.string.subscription_note),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = LocalAppColors.current.accent,
                    style = titleTextStyle.copy(fontWeight = FontWeight.SemiBold)
                )
            }
        }
    }
}

/**
 * Entry point that wires the view models to productScreen and owns the navigation side effects:
 * back handling, the retention close, the purchase result, the loading dialog and the automatic
 * pager jump.
 */
@Composable
fun productRoute(
    viewModel: UpgradeViewModel = hiltViewModel(),
    retentionViewModel: RetentionViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onEula: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onAutoRenewalAgreement: () -> Unit
) {
    val uiState by viewModel.stateFlow.collectAsState()
    // derivedStateOf passes on only changes to skuState. Other uiState changes, such as
    // purchaseLoading, therefore do not recompose readers of skuState.
    val skuState = remember { derivedStateOf { uiState.skuState } }
    // This value is kept as a State rather than a delegate and passed down, so each reader gets
    // the current value at the point where it reads it.
    val isProcessing = viewModel.uiStateFlow.collectAsState()
    // The page count is fixed at 2, matching the two branches in productContent.
    val pagerState = rememberPagerState(initialPage = 0) { 2 }
    val products by viewModel.productFlow.collectAsState(initial = null)
    // While this stays false, leaving the page asks the retention flow first
    val retentionShown = remember { mutableStateOf(false) }

    // The handler is enabled only when both flags are false. It then lets the retention view model
    // decide what happens. Otherwise it is disabled and the system back press goes to other
    // handlers.
    BackHandler(!retentionShown.value && !isProcessing.value, retentionViewModel::checkIsNeedShow)

    productScreen(
        title = viewModel.savedState.source,
        products = products,
        isProcessing = isProcessing,
        pagerState = pagerState,
        skuState = skuState,
        modifier = Modifier.fillMaxSize(),
        onBack = {
            AnalyticsTracker.logEvent("Buy", "close")
            if (!retentionShown.value && !isProcessing.value) {
                // Same condition as the BackHandler above, so the top bar's back action and a
                // system back press behave the same while the handler is active.
                retentionViewModel.checkIsNeedShow()
            } else {
                onBack()
            }
        },
        onPrivacyPolicy = onPrivacyPolicy,
        onEula = onEula,
        onAutoRenewalAgreement = onAutoRenewalAgreement,
        onRetry = viewModel::loadProducts,
        onBuy = viewModel::purchase
    )

    // Keyed on Unit, so collection starts once when this enters composition and survives
    // recomposition. Any value emitted on closeEvent, whatever it is, triggers onBack.
    LaunchedEffect(Unit) {
        retentionViewModel.closeEvent.collect(CloseEffectCollector(onBack))
    }

    // Only a successful purchase reaches this lambda. Canceled, pending and error results stay on
    // the page and show a toast.
    handlePurchaseEvent(viewModel.events) {
        AnalyticsTracker.logEvent("subscribe", "close")
        onBack()
    }

    // The dialog is shown from purchaseLoading, which is separate from the isProcessing flag that
    // drives the tabs and swiping.
    loadingDialog(uiState.purchaseLoading)

    // Switch to the second page whenever processing turns on
    LaunchedEffect(isProcessing.value) {
        // Only a change to true moves the pager. Example: false to true scrolls to page 1, the
        // points page, while true to false leaves the page unchanged.
        if (isProcessing.value) {
            pagerState.scrollToPage(1)
        }
    }
}

/**
 * Stateless screen. A video header fills a 3:4 box behind everything, and the padded body on top
 * shows a spinner, the product pager or a retryable error page, depending on skuState. The top
 * bar's tabs and the legal bottom bar come from the caller's callbacks.
 */
@Composable
fun productScreen(
    title: String,
    products: List<WhatsNewBean.ProductVideoBean>?,
    isProcessing: State<Boolean>,
    pagerState: PagerState,
    skuState: State<UpgradeState>,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onEula: () -> Unit,
    onAutoRenewalAgreement: () -> Unit,
    onRetry: () -> Unit,
    onBuy: (ProductBean) -> Unit
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            backTopBar(onBack) {
                // Tabs show only when processing is true and products have loaded. The same
                // isProcessing value enables swiping in productContent, so tabs and swiping appear
                // together. The tab lambda below only logs analytics.
                if (isProcessing.value && skuState.value is UpgradeState.Success) {
                    Box(modifier = Modifier.width(247.dp)) {
                        pagerTabs(
                            Modifier.fillMaxWidth(),
                            pagerState,
                            listOf(R.string.tab_subscribe, R.string.tab_top_up),
                            { page ->
                                AnalyticsTracker.logEvent("Purchase page", if (page == 0) "Click Subscribe" else "Click Top up")
                            }
                        )
                    }
                }
            }
        },
        bottomBar = {
            bottomBar(Modifier.navigationBarsPadding(), onPrivacyPolicy, onEula, onAutoRenewalAgreement)
        },
        containerColor = LocalAppColors.current.background
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(0.75f)) {
            // The enclosing box is width/0.75 tall, so 360dp wide gives 480dp. It is not inset by
            // innerPadding, so the video runs under the top bar.
            VideoPlayer(CommonR.raw.product_video, Modifier.matchParentSize())
            // Covers the bottom 20% of the video with a fade to the background colour, so the
            // video blends into the body below it.
            Spacer(
                Modifier.fillMaxWidth()
                    .fillMaxHeight(0.2f)
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, LocalAppColors.current.background)))
            )
        }
        // This Box is the second child of the Scaffold content and is drawn over the video.
        // innerPadding keeps the centred spinner or error clear of both bars.
        Box(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            when (val state = skuState.value) {
                // Init and Loading both show the spinner.
                UpgradeState.Init, UpgradeState.Loading -> CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = LocalAppColors.current.accent,
                    strokeWidth = 4.dp
                )
                is UpgradeState.Success -> productContent(this, state, pagerState, isProcessing.value, onBuyClick = onBuy)
                // The whole error area is clickable, and a tap anywhere calls onRetry, which
                // productRoute wires to loadProducts.
                UpgradeState.Fail -> errorContent(Modifier.matchParentSize().clickable(onClick = onRetry))
            }
        }
    }
}

/**
 * Three evenly spaced legal links. In each one clickable comes before padding, so the tap area
 * includes the 8dp by 7dp padding around the text.
 */
@Composable
fun bottomBar(
    modifier: Modifier = Modifier,
    onPrivacyPolicy: () -> Unit,
    onEula: () -> Unit,
    onAutoRenewalAgreement: () -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(contentAlignment = Alignment.CenterStart) {
            Text(
                text = stringResource(R.string.privacy_policy),
                modifier = Modifier.clickable { onPrivacyPolicy() }.padding(horizontal = 8.dp, vertical = 7.dp),
                color = Color(0xFF999999),
                textAlign = TextAlign.Center,
                style = smallTextStyle.copy(fontWeight = FontWeight.SemiBold)
            )
        }
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.terms_of_use),
                modifier = Modifier.clickable { onEula() }.padding(horizontal = 8.dp, vertical = 7.dp),
                color = Color(0xFF999999),
                textAlign = TextAlign.Center,
                style = smallTextStyle.copy(fontWeight = FontWeight.SemiBold)
            )
        }
        Box(contentAlignment = Alignment.CenterEnd) {
            Text(
                text = stringResource(R.string.auto_renewal_agreement),
                modifier = Modifier.clickable { onAutoRenewalAgreement() }.padding(horizontal = 8.dp, vertical = 7.dp),
                color = Color(0xFF999999),
                textAlign = TextAlign.Center,
                style = smallTextStyle.copy(fontWeight = FontWeight.SemiBold)
            )
        }
    }
}

/**
 * Logs a product tap by kind. A subscription is logged by billing period: P1Y becomes
 * Click_Yearly, P1M becomes Click_Month, and any other value becomes Click_Weekly. Any other
 * product is logged with its points, so 500 points gives Click_500_Points.
 */
fun logProductClick(productBean: ProductBean) {
    if (productBean.isSubProduct) {
        val billingPeriod = productBean.billingPeriod
        AnalyticsTracker.logEvent(
            "Purchase_page",
            when (billingPeriod) {
                "P1Y" -> "Click_Yearly"
                "P1M" -> "Click_Month"
                else -> "Click_Weekly"
            }
        )
        // This early return keeps a subscription product from also logging the points event below.
        return
    }
    AnalyticsTracker.logEvent("Purchase_page", "Click_" + productBean.points + "_Points")
}
