/*
 * Drives the home screen by showing cached home items, or a loading state, and then swapping in
 * the list fetched from the network. In parallel, banners are fetched, cached and their webp
 * images prefetched. The home list reaches the UI through homeState, a StateFlow of
 * BitmapStateHolder, and banners come through bannerList, which mirrors the cached store. Each
 * successful network list is saved to the cache before it is emitted, so the cache and the screen
 * stay in step. refresh reloads the list on demand, and awaitConfigFlag and fetchConfig read and
 * renew a config flag.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.image2.ImageLoaders
import app.network.data.MediaRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.model.HomeItem
import coil.Coil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import membership.ConfigDataStore

@HiltViewModel
class HomeViewModel2 @Inject constructor(
    private val cachedDataStore: CachedDataStore,
    private val configDataStore: ConfigDataStore,
    private val netRepository: MediaRepository,
    private val application: Application
) : ViewModel() {

    /**
     * Eagerly starts collecting at once, so banners saved in init reach later collectors; until
     * the store emits, collectors see an empty list.
     */
    val bannerList = cachedDataStore.bannerListFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val mutableState = MutableStateFlow<BitmapStateHolder>(BitmapStateHolder.Idle)
    val homeState: StateFlow<BitmapStateHolder> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            //先读一次缓存：有则展示并预加载图片，再从网络刷新；无则显示加载中并从网络拉取

            @Suppress("UNCHECKED_CAST") val local = cachedDataStore.homeMivoViaListFlow.first() as List<HomeItem>?
            if (local.isNullOrEmpty()) {
                // With no cache, a failed or empty network answer ends in Empty, not Error.
                mutableState.emit(BitmapStateHolder.Loading)

                netRepository.getHomeList().dataOrNull?.let {
                    cachedDataStore.saveHomeMivoViaList(it)
                    mutableState.emit(BitmapStateHolder.Success(it))
                } ?: mutableState.emit(BitmapStateHolder.Empty)

            } else {
                // Only the first HomeItem's videos are prefetched, at most six; a list of ten
                // prefetches the first six URLs.
                local.first().videoList
                    .take(6)
                    .map { it.imgUrl }
                    .also { urls -> prefetchImages(this, urls) }

                mutableState.emit(BitmapStateHolder.Success(local))

                // On failure the cached Success stays on screen and the background refresh simply
                // stops.
                netRepository.getHomeList().dataOrNull?.let {
                    //落盘本地，开放给flow回传
                    cachedDataStore.saveHomeMivoViaList(it)
                    mutableState.emit(BitmapStateHolder.Success(it))
                } ?: return@launch

            }
        }

        viewModelScope.launch {
            async {
                val bannerList = netRepository.getBannerList()
                    .dataOrNull ?: return@async
                cachedDataStore.saveBannerList(bannerList)

                //预加载横幅的 webp 图片
                bannerList
                    .filter { it.videoTemplateBean?.webpUrl != null }
                    .map { it.videoTemplateBean?.webpUrl!! }
                    .let { urls -> prefetchImages(this, urls) }

            }.start()
        }
    }

    private fun prefetchImages(scope: CoroutineScope, urls: List<String>) {
        urls.forEach { url ->
            scope.async {
                // runCatching keeps one failed preload from failing its async job and cancelling
                // the other prefetches or the parent coroutine.
                runCatching {
                    ImageLoaders.preloadImage(
                        context = application,
                        imageLoader = Coil.imageLoader(application),
                        url     = url
                    )
                }
            }.start()
        }
    }

    suspend fun awaitConfigFlag(): Boolean =
        configDataStore.flagFlow().first() == true

    fun fetchConfig() {
        viewModelScope.launch {
            configDataStore.refreshConfig()
        }
    }

    fun refresh(){
        // Ignores calls while a load is showing, so repeated taps don't start overlapping
        // requests.
        if (mutableState.value == BitmapStateHolder.Loading) {
            return
        }
        viewModelScope.launch {
            mutableState.value = BitmapStateHolder.Loading
            val response = netRepository.getHomeList()
            // An unsuccessful response or one with null data shows Empty and leaves the cache
            // untouched.
            response.takeIf { !it.isSuccess || it.data == null }?.let {
                mutableState.value = BitmapStateHolder.Empty
                return@launch
            }
            val data = response.data ?: listOf()
            cachedDataStore.saveHomeMivoViaList(data)
            mutableState.value = BitmapStateHolder.Success(data)
        }
    }
}

/** State of the home template list. */
sealed class BitmapStateHolder {
    /**
     * Initial value, held until init's coroutine emits Loading or Success.
     */
    data object Idle : BitmapStateHolder()
    data object Loading : BitmapStateHolder()
    data object Empty : BitmapStateHolder()
    data object Error : BitmapStateHolder()
    data class Success(val items: List<HomeItem>) : BitmapStateHolder()
}
