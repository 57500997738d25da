/*
 * Runs the app's startup session: it logs a first or repeat open, starts background loads, fetches
 * what's-new data and preloads its videos, then awaits a fixed chain of dispatch steps. Stored
 * flags, the upgrade check and subscription state decide which steps run. Several steps first wait
 * until the process lifecycle reaches at least STARTED before posting global events. The small
 * helpers each send one step without waiting, and trackEvent stores a deeplink and resolves it at
 * once only when isBusy is false.
 */
package app.billing.product

import javax.inject.Inject
import javax.inject.Singleton
import app.analytics.AnalyticsTracker
import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.withStarted
import app.network.data.GlobalEventRepository
import app.network.data.MediaRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.datestore.UpgradeDataStore
import com.fennovia.data.model.WhatsNewBean
import androidx.media3.exoplayer.offline.Downloader.ProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import logging.LogUtils
import media.MediaCacheManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Singleton
class HomeViewModel @Inject constructor(
    private val globalEventRepository: GlobalEventRepository,
    private val netRepository: MediaRepository,
    private val productLoadUseCase: ProductRepository,
    val appVersionUseCase: AppVersionUseCase,
    private val reviewUseCase: ConfigRefresher,
    private val upgradeDataStore: UpgradeDataStore,
    private val cachedDataStore: CachedDataStore,
    private val userVipStateUseCase: UserVipRepository,
    private val deepLinkUsecase: DeepLinkHandler,
    private val application: Application
) : BaseViewModel() {

    /**
     * Each dispatch helper sends one fixed step without waiting; launchSession awaits the same
     * steps through dispatchAwait instead.
     */
    fun dispatchStart() {
        dispatch(DispatchStart)

    }

    fun dispatchRefresh() {
        dispatch(DispatchRefresh)

    }


    fun dispatchRequest() {
        dispatch(DispatchRequest)
    }

    fun dispatchSync() {
        dispatch(DispatchSync)

    }

    fun dispatchAction() {
        dispatch(DispatchAction)
    }

    fun dispatchDeeplink() {
        dispatch(DispatchDeeplink)
    }

    /**
     * Downloads all videos in parallel on the IO dispatcher and saves the list only after every
     * download has returned, whether it returned true or false. Null or empty input returns at
     * once and saves nothing.
     */
    fun launchVideoPreload(scope: CoroutineScope, preloadVideos: List<WhatsNewBean.ProductVideoBean>?): Deferred<Unit> {
        return scope.async(Dispatchers.IO) {
            if (preloadVideos.isNullOrEmpty()) {
                return@async
            }
            // Child asyncs inherit the IO dispatcher, so three videos mean three concurrent
            // downloads.
            val references = preloadVideos.map {
                async {
                    return@async downloadVideo(it)
                }
            }
            references.awaitAll()
            upgradeDataStore.saveList(preloadVideos)
        }
    }

    /**
     * Bridges the callback-based preload into a suspend call that returns true once progress
     * reports completion. It returns false if preloadMedia throws synchronously.
     */
    private suspend fun downloadVideo(it: WhatsNewBean.ProductVideoBean): Boolean {
        return suspendCoroutine { cont ->
            try {
                MediaCacheManager.preloadMedia(application.applicationContext, it.url,
                    object : ProgressListener {
                        override fun onProgress(bytesDownloaded: Long, totalBytes: Long, percentage: Float) {
                            // Progress below 100% is ignored. Only a report at or above it resumes
                            // the caller.
                            if (percentage >= 100f) {
                                LogUtils.tag("LitVideoLog").log("download success ${it.name}")
                                cont.resume(true)
                            }
                        }
                    })
            } catch (e: Exception) {
                LogUtils.tag("LitVideoLog").log("down load error ${e.message}")
                cont.resume(false)
            }
        }
    }

    fun launchSession(session: String) {
        runSession(session) {
            // The flag reads true on the first launch, and disableFlag then clears it. So launch
            // one logs First_Open, and later launches log Open_Program.
            val firstFlag = cachedDataStore.flagWithDefaultTrueFlow.first()
            if (!firstFlag) {
                AnalyticsTracker.logEvent("Home", "Open_Program")
            } else {
                cachedDataStore.disableFlag()
                AnalyticsTracker.logEvent("Home", "First_Open")
            }
            // Started without being awaited, so the session goes on while these run. The deferred
            // link is awaited before the pending-deeplink step.
            async {
                netRepository.loadUsageIfLoggedIn()
            }.start()
            val deferredLink = async {
                deepLinkUsecase.fetchDeferredLink()
            }
            deferredLink.start()
            val newApi = netRepository.fetchWhatsNews()
            val data = newApi.getDataOrNull()
            // The preload runs in the session scope and is not awaited, so the steps below proceed
            // while the videos download.
            launchVideoPreload(this, data?.productVideoUrl).start()
            // Both null and false count as not shown. Either value triggers the sync step and the
            // Welcome launch event.
            val reviewShown = cachedDataStore.flagFlow.firstOrNull()

            if (reviewShown != true) {
                dispatchAwait(DispatchSync)
            }
            if (appVersionUseCase.shouldShow(data)) {
                val loadBean = appVersionUseCase.loadBean()
                if (loadBean != null) {
                    val lifecycle = ProcessLifecycleOwner.get().lifecycle
                    // Suspends until the app is at least STARTED, so the upgrade popup is only
                    // posted while the app is in the foreground.
                    val whenStarted = lifecycle.withStarted {
                        return@withStarted loadBean
                    }
                    globalEventRepository.showUpgradePop(whenStarted)

                }
                dispatchAwait(DispatchRefresh)
            }
            val vipInfo = userVipStateUseCase.vipInfoFlow.firstOrNull()
            // Missing VIP info counts as unsubscribed. runCatching swallows a product-load failure
            // so the launch event and request step still run.
            if (vipInfo == null || !vipInfo.isSubscribed()) {
                runCatching { productLoadUseCase.loadProductList() }
                // Wait until the app is at least started
                ProcessLifecycleOwner.get().withStarted { }
                globalEventRepository.sendLaunchEvent(if (reviewShown != true) "Welcome" else "LaunchApp")
                dispatchAwait(DispatchRequest)
            }
            globalEventRepository.syncEvents()
            dispatchAwait(DispatchStart)
            deferredLink.await()
            val pendingDeeplinks = deepLinkUsecase.loadPendingDeeplinks()
            if (!pendingDeeplinks.isNullOrEmpty()) {
                // Pending deeplinks are delivered only after 8 seconds and once the app is started
                // again.
                delay(8_000L)
                ProcessLifecycleOwner.get().withStarted { }
                globalEventRepository.sendPendingDeeplinks(pendingDeeplinks)
                dispatchAwait(DispatchDeeplink)
            }
            // Runs on every session path, including when no pending deeplinks existed.
            deepLinkUsecase.resolveDeeplink()
        }
    }

    /**
     * Stores the deeplink first. If a session is running, that session's final resolveDeeplink
     * picks it up instead.
     */
    fun trackEvent(type: String, title: String?) {
        deepLinkUsecase.setDeeplink(type, title)
        if (!isBusy) {
            viewModelScope.launch {
                deepLinkUsecase.resolveDeeplink()
            }
        }
    }
}
