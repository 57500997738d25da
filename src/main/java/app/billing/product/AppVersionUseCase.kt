/*
 * Keeps the latest announced release in one StateFlow and compares it with the installed version
 * name. fetchWhatsNew and shouldShow both write it, loadBean and versionFlow read it, and
 * hasNewVersionFlow recomputes its answer on each change.
 */
package app.billing.product

import android.app.Application
import app.network.data.MediaRepository
import com.fennovia.data.model.WhatsNewBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/** The latest version the server announces, against the installed one. */
@Singleton
class AppVersionUseCase @Inject constructor(
    private val application: Application,
    private val mediaRepository: MediaRepository,
) {
    private val latest = MutableStateFlow<WhatsNewBean?>(null)
    val versionFlow: StateFlow<WhatsNewBean?> = latest.asStateFlow()

    private fun installedVersion(): String? =
        application.packageManager.getPackageInfo(application.packageName, 0).versionName

    /**
     * A null bean and a false isMoreThan both give false.
     */
    fun hasNewVersionFlow(): Flow<Boolean> = latest.map { it?.isMoreThan(installedVersion()) == true }

    /**
     * A failed fetch returns null and leaves the stored bean unchanged.
     */
    suspend fun fetchWhatsNew(): WhatsNewBean? =
        mediaRepository.fetchWhatsNews().getDataOrNull()?.also { latest.value = it }

    /**
     * null data keeps the stored bean and returns false.
     */
    fun shouldShow(data: WhatsNewBean?): Boolean {
        if (data != null) latest.value = data
        return data?.isMoreThan(installedVersion()) == true
    }

    fun loadBean(): WhatsNewBean? = latest.value
}
