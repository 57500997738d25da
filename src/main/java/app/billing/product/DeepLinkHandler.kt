/*
 * Holds deeplink state for the process and turns it into app events. fetchDeferredLink fills the
 * type, id and pop key from a deferred app link, then loads the pops named by that key.
 * setDeeplink sets type and id directly. loadPendingDeeplinks diffs the loaded pops against the
 * cached list. resolveDeeplink reports the link and passes it, with any template, to the global
 * event repository.
 */
package app.billing.product

import javax.inject.Inject
import javax.inject.Singleton
import app.analytics.AnalyticsTracker
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.withStateAtLeast
import com.facebook.applinks.AppLinkData
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.model.PopBean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.first
import app.network.data.GlobalEventRepository
import app.network.data.MediaRepository

@Singleton
class DeepLinkHandler @Inject constructor(
    private val application: Application,
    private val mediaRepository: MediaRepository,
    private val cachedDataStore: CachedDataStore,
    private val globalEventRepository: GlobalEventRepository
) {
    private var deeplinkType: String? = null
    private var deeplinkId: String? = null
    private var popKey: String? = null

    var pops: List<PopBean>? = null

    /**
     * Returns null while no pops are loaded. On the first run, with nothing cached, it returns
     * every pop. Otherwise it returns only pops that are new or whose version changed. The fresh
     * list is saved in both cases, so the next call compares against it.
     */
    suspend fun loadPendingDeeplinks(): List<PopBean>? {
        if (pops == null) return null
        val popList = cachedDataStore.popListFlow.first()
        return if(popList == null){
            cachedDataStore.savePopList(pops!!)
            pops
        }else{
            val changedPops = popList.mergeListDiff<PopBean>(
                other = pops!!,
                keyExtractor = { it.id },
                compareOfValue = { it.version }
            )
            cachedDataStore.savePopList(pops!!)
            changedPops
        }
    }

    // Items of [other] whose key is not in this list or whose compared value differs.
    fun <T> List<T>.mergeListDiff(
        other: List<T>,
        keyExtractor: (T) -> Any?,
        compareOfValue: (T) -> Any?
    ): List<T> {
        val byKey = associateBy(keyExtractor)
        return other.filterNot { item ->
            val existing = byKey[keyExtractor(item)]
            // Example: cached a:v1 and b:v2 against other a:v1, b:v3 and c:v1 gives b and c.
            existing != null && compareOfValue(item) == compareOfValue(existing)
        }
    }

    fun setDeeplink(type: String, id: String?){
        this.deeplinkType = type
        this.deeplinkId = id
    }


    suspend fun fetchDeferredLink() {
        suspendCoroutine<Boolean> { continuation ->
            try {
                AppLinkData.fetchDeferredAppLinkData(application, object : AppLinkData.CompletionHandler {
                    override fun onDeferredAppLinkDataFetched(data: AppLinkData?) {
                        // A null result sets all three fields to null, overwriting values set
                        // earlier by setDeeplink.
                        deeplinkType = data?.targetUri?.getQueryParameters("type")?.firstOrNull()
                        deeplinkId = data?.targetUri?.getQueryParameters("id")?.firstOrNull()
                        popKey = data?.targetUri?.getQueryParameters("popKey")?.firstOrNull()

                        continuation.resume(true)
                    }
                })
            } catch (e: Exception) {
                // The Boolean passed to resume is never read by the caller.
                continuation.resume(false)
            }
        }
        // The deferred link's pop key names the pop list the session offers as new functions.
        pops = popKey?.let { mediaRepository.getPop(it).getDataOrNull()?.list }
    }

    suspend fun resolveDeeplink() {
        // Nothing happens until setDeeplink or fetchDeferredLink has set a type.
        if (deeplinkType == null) return
        // Wait until the app is at least started.
        ProcessLifecycleOwner.get().lifecycle.withStateAtLeast(Lifecycle.State.STARTED) {}
        // A missing id is sent as the text "null".
        AnalyticsTracker.track("deeplink", deeplinkType.toString(), deeplinkId.toString())
        // The template stays null when there is no id or the fetch yields no data.
        val template = deeplinkId?.let {
            mediaRepository.fetchTemplateDetail(it).getDataOrNull()
        }
        globalEventRepository.onDeeplinkResolved(deeplinkType!!, template)

    }
}
