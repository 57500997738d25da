/*
 * Backs the upgrade screen: it loads a sorted product list into a UI state flow, exposes the
 * subscription flag and one-shot purchase events, and runs purchases. On creation it logs a
 * trigger analytics event chosen from the first membership state and starts loadProducts.
 * loadProducts asks shouldShowOriginalPrice, which reads membership and a cached timestamp, to
 * pick which plan set to show. purchase creates an order for the chosen SKU, records analytics,
 * refreshes membership, emits Success, and for guest states stores the order id and posts an
 * expired-login event. When the view model is cleared it calls dispatchRequest on the injected
 * HomeViewModel.
 */
package app.billing.products

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import timber.log.Timber
import account.nav.ProductRoute
import app.analytics.AnalyticsTracker
import app.analytics.AnalyticsTracker as SubscriptionTracker
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.billing.product.HomeViewModel
import billing.TraceScope as SubscribeEvent
import app.billing.product.UserVipRepository
import app.billing.product.UserVipState
import app.error.BillingException
import app.logging.ChannelResolver
import app.network.data.GlobalEventRepository
import com.ellerix.membership.repository.PaymentRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.datestore.UpgradeDataStore
import com.fennovia.data.model.LoginInvalid
import com.fennovia.data.model.ProductBean
import com.fennovia.data.model.WhatsNewBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class UpgradeViewModel @Inject internal constructor(
    val upgradeDataStore: UpgradeDataStore,
    private val iCartRepository: PaymentRepository,
    private val cachedDataStore: CachedDataStore,
    private val userVipStateUseCase: UserVipRepository,
    private val initTasksSingleton: HomeViewModel,
    private val globalEventRepository: GlobalEventRepository,
    private val sourceTracker: ChannelResolver,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    // 1. 获取路由参数
    val savedState = savedStateHandle.toRoute<ProductRoute>()

    // 2. 获取产品列表数据
    val productFlow: Flow<List<WhatsNewBean.ProductVideoBean>> = upgradeDataStore.listFlow

    // 3. 内部状态 StateFlow (用于 _uiState 更新和读取)
    private val _uiState = MutableStateFlow<ProductUIState>(ProductUIState())
    /**
     * All writes go through update with copy, which applies each change atomically, so skuState
     * and purchaseLoading changes from different coroutines do not overwrite each other.
     */
    val stateFlow:StateFlow<ProductUIState> = _uiState.asStateFlow()

    // 4. 状态转换：将会员信息流转换为 StateFlow 的 'isSubscribe'
    val uiStateFlow: StateFlow<Boolean> =
        // 使用 .map 对会员信息流进行转换
        userVipStateUseCase.vipInfoFlow
            .map { userVipStateInfoBean ->
                // 映射逻辑：是否订阅
                userVipStateInfoBean.isSubscribed()
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                false
            )

    private val _pendingOrderId = MutableStateFlow<String?>(null)
    val pendingFlow:StateFlow<String?> = _pendingOrderId.asStateFlow()

    // 事件：一次性事件（购买成功）
    private val _events = MutableSharedFlow<SubscribeEvent>()
    /**
     * With no replay or buffer, emit suspends until every current collector takes the event, and
     * an event emitted while nothing collects is dropped.
     */
    val events: SharedFlow<SubscribeEvent> = _events.asSharedFlow()

    override fun onCleared() {
        super.onCleared()
        initTasksSingleton.dispatchRequest()
    }


    /**
     * The analytics event and loadProducts run in separate coroutines, so product loading does not
     * wait for the first membership value.
     */
    init {
        viewModelScope.launch {
            // 挂起等待数据源发出第一个值 (流结束且无值时为 null)
            val state = userVipStateUseCase.vipInfoFlow.firstOrNull()?.state
            // MemberVipState or GuestVipState gives TriggerRecharge_New; any other state, or null
            // when the flow ends empty, gives TriggerBuy_New; the route source is the third
            // argument.
            AnalyticsTracker.trackEvent(
                "Buy",
                if(state is UserVipState.MemberVipState || state is UserVipState.GuestVipState){
                    "TriggerRecharge_New"
                }else{
                    "TriggerBuy_New"
                },
                savedState.source
            )
        }
        loadProducts()
    }

    // 返回 false 表示显示原价；仅当记录时间在今天且已超过10分钟时返回 true
    suspend fun shouldShowOriginalPrice(): Boolean {
        // Only the first emitted value is read; a null result skips the subscriber check and falls
        // through to the timestamp checks.
        val isSubscribeFlow = userVipStateUseCase.vipInfoFlow.firstOrNull()
        if (isSubscribeFlow?.isSubscribed() == true) {
            Timber.tag("LitVideoLog").d("是Vip显示原价")
            return false
        }
        // 应用层存储读取
        val lastTime = cachedDataStore.longFlow.firstOrNull()

        // A missing or zero timestamp means nothing was recorded.
        if (lastTime==null||lastTime == 0L) {
            Timber.tag("LitVideoLog").d("没触发，显示原价")
            return false
        }
        // 3. 判断是否离当前时间超过10分钟
        // 只要不是今天的，那就是false
        val todayCalendar = java.util.Calendar.getInstance()
        val lastTimeCalendar = java.util.Calendar.getInstance().apply {
            timeInMillis = lastTime
        }
        // Compares year and day-of-year in the default time zone; e.g. a record at 23:55 checked
        // at 00:03 the next day is not today and returns false after only 8 minutes.
        val isToday =
            todayCalendar.get(java.util.Calendar.YEAR) == lastTimeCalendar.get(java.util.Calendar.YEAR) &&
                    todayCalendar.get(java.util.Calendar.DAY_OF_YEAR) == lastTimeCalendar.get(java.util.Calendar.DAY_OF_YEAR)
        if (!isToday) {
            Timber.tag("LitVideoLog").d("不是今天显示原价")
            return false
        }
        // 10 * 60 * 1000 = 600000 ms, compared strictly: recorded 09:00:00 and checked 09:10:00
        // gives false, 09:10:01 gives true.
        val result = (System.currentTimeMillis() - lastTime) > 10 * 60 * 1000
        Timber.tag("LitVideoLog").d("超过10分钟 $result")
        return result
    }

    fun loadProducts() {
        viewModelScope.launch {
            // Loading is set only from Init, so a reload after Success or Fail keeps the previous
            // result until the new one replaces it.
            if (_uiState.value.skuState == UpgradeState.Init) _uiState.update { it.copy(skuState = UpgradeState.Loading) }
            try {
                val shouldShow = shouldShowOriginalPrice()
                // true selects subscriptionPlans, false selects promotionPlans; point packs are
                // appended in both cases.
                val plans = if (shouldShow) {
                    ProductCatalog.subscriptionPlans() + ProductCatalog.pointPacks()
                } else {
                    ProductCatalog.promotionPlans() + ProductCatalog.pointPacks()
                }
                // Ascending by actualPriceAmount; a null price on b counts as 0, and a null price
                // on a makes the pair compare equal, e.g. a=9.99, b=null gives a positive result
                // so b sorts first.
                val sorted = plans.sortedWith { a, b ->
                    val price = a.actualPriceAmount
                    if (price != null) price.compareTo(b.actualPriceAmount ?: 0f) else 0
                }
                _uiState.update { it.copy(skuState = UpgradeState.Success(sorted)) }
            } catch (e: BillingException) {
                _uiState.update { it.copy(skuState = UpgradeState.Fail) }
            } catch (e: Exception) {
                _uiState.update { it.copy(skuState = UpgradeState.Fail) }
            }
        }
    }


    fun purchase(product: ProductBean) {
        viewModelScope.launch {
            // Products that are not CartSkuProductBean end the coroutine with no effect.
            val cart = ((product as? CartSkuProductBean)?.skuBean ?: return@launch)
            val source = sourceTracker.resolve()
            val orderId = iCartRepository.createOrderForSku(source,cart)
            // A null or blank order id stops before any tracking, loading flag or event.
            if(orderId.isNullOrBlank())return@launch
            trackPurchase(product)
            // purchaseLoading stays true while refresh is awaited and while Success is delivered
            // to collectors.
            _uiState.update { it.copy(purchaseLoading = true) }
            userVipStateUseCase.refresh()
            _events.emit(SubscribeEvent.Success)
            _uiState.update { it.copy(purchaseLoading = false) }
            // Reads membership after the refresh; for guest states the order id is cached before
            // the expired-login event is posted.
            val state = userVipStateUseCase.vipInfoFlow.first()
            if (state.state == UserVipState.GuestStandardState || state.state == UserVipState.GuestVipState) {
                cachedDataStore.saveString(orderId)
                globalEventRepository.postLoginInvalid(LoginInvalid.Expired)
            }

        }
    }

    fun trackPurchase(productBean: ProductBean) {
        // Subscription products also get trackSubscription; a missing price is reported as 0.0.
        if(productBean.isSubProduct)SubscriptionTracker.trackSubscription(productBean.skuName, productBean.actualPriceAmount?.toDouble()?:0.0, productBean.currencyCode)
        SubscriptionTracker.trackValue(productBean.skuName, productBean.actualPriceAmount?.toDouble()?:0.0, productBean.currencyCode)
        AnalyticsTracker.trackEvent("Subscribe","subscribe_success")
        // transaction_id is the fixed string ICart, and source comes from the route arguments.
        AnalyticsTracker.trackPurchase(
            eventName = "purchase",
            "product_name" to productBean.skuName,
            "currency" to productBean.currencyCode,
            "transaction_id" to "ICart",
            "product_revenue" to (productBean.actualPriceAmount?:0f),
            "value" to (productBean.actualPriceAmount?:0f),
            "source" to savedState.source, // 自定义参数
        )
    }
}
