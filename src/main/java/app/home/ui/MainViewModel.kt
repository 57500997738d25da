/*
 * Supplies the home screen with four things: the guest code, the app version flow, the
 * About-screen app info and a guest-switch action. App info is read from the package manager on an
 * IO coroutine when the view model is created and published through a StateFlow. The switch action
 * runs a relogin and exposes a Compose switching flag while the relogin is in progress.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.MembershipClient
import app.billing.product.AppVersionUseCase
import app.network.data.MediaRepository
import app.ui.components.ToastUtils as ToastUtil
import com.ellerix.membership.api.bean.GuestInfoBean
import com.fennovia.data.datestore.CachedDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val application: Application,
    private val guestRepository: MembershipClient,
    private val appVersionUseCase: AppVersionUseCase,
    private val cachedDataStore: CachedDataStore,
    private val netRepository: MediaRepository,
) : ViewModel() {

    /**
     * Emits the tourists_code of each guest record in the store, or null when the record is null.
     */
    val guestFlow = GuestCodeFlow(guestRepository.store)


    val versionFlow = appVersionUseCase.versionFlow

    /**
     * Stays null until loadAppInfo succeeds, and keeps its previous value if reading package data
     * throws.
     */
    private val updateInfoState = MutableStateFlow<AboutUIState?>(null)
    val updateInfo: StateFlow<AboutUIState?> = updateInfoState.asStateFlow()

    init {
        loadAppInfo(application)
    }

    suspend fun fetchJumpUrl(): String? {
        return appVersionUseCase.fetchWhatsNew()?.jump_url
    }


    fun loadAppInfo(application: Application) {
        // Runs on the IO dispatcher because the package manager queries block.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val pm = application.packageManager
                val packageName = application.packageName

                val applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val drawable = pm.getApplicationIcon(applicationInfo)
                val packageInfo: PackageInfo = pm.getPackageInfo(packageName, 0)
                val versionName = packageInfo.versionName
                // Resolves the label from its resource id. If applicationInfo is null, the name
                // becomes null and is then shown as an empty string.
                val appName = packageInfo.applicationInfo?.labelRes?.let {
                    application.resources.getString(it)
                }

                updateInfoState.emit(
                    AboutUIState(
                        drawable = drawable,
                        appName = appName ?: "",   // 未获取到应用名称返回空
                        versionName = versionName ?: "" // 未获取到版本号返回空
                    )
                )
            } catch (e: Exception) {
                // 获取失败时保持原状态
            }
        }
    }

    /**
     * Compose state, so reading isSwitching() inside a composable recomposes it when the flag
     * changes.
     */
    private val switching = mutableStateOf(false)

    fun isSwitching() = switching.value

    fun setSwitching(set: Boolean) {
        switching.value = set
    }

    // 将游客信息流映射为游客码
    private fun GuestCodeFlow(
        c: Flow<GuestInfoBean?>,
    ): Flow<String?> = object : Flow<String?> {
        // Cold flow: each collector starts its own collection of the source flow and maps every
        // value as it arrives.
        override suspend fun collect(it: FlowCollector<String?>) {
            c.collect(object : FlowCollector<GuestInfoBean?> {
                override suspend fun emit(value: GuestInfoBean?) {
                    it.emit(value?.tourists_code)
                }
            })
        }
    }

    fun switchGuest() {
        viewModelScope.launch {
            // The flag is raised before the relogin call and lowered after the toast, so the UI
            // can reflect a switch that is in progress.
            setSwitching(true)
            if (netRepository.relogin().isSuccess()) {
                ToastUtil.show("切换游客ID成功")
            } else {
                ToastUtil.show("切换游客ID失败")
            }
            setSwitching(false)
        }
    }

}
