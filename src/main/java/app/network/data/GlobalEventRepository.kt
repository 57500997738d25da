package app.network.data

import com.fennovia.data.model.LoginInvalid
import com.fennovia.data.model.PopBean
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.model.WhatsNewBean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * What the app-wide event bus asks the navigation to show.
 */
sealed interface NavEvent {
    data object Ignored : NavEvent
    data object Review : NavEvent
    data class VersionUpdate(val versionInfo: WhatsNewBean) : NavEvent
    data class NewFunction(val info: List<PopBean>) : NavEvent
    data class Account(val reason: LoginInvalid) : NavEvent
    data class Preview(val video: VideoJob.VideoResult) : NavEvent
    data object AcceptPermission : NavEvent
    data class Launch(val source: String) : NavEvent
    data class ActionCode(val code: String, val template: VideoTemplateBean?) : NavEvent
}

/**
 * App-wide bus of navigation events: an invalid login opens the account page, a job result
 * tapped in its notification opens the preview, an upgrade pop-up or a resolved deep link opens
 * its page. Events wait in a small buffer until the activity collects them.
 */
@Singleton
class GlobalEventRepository @Inject constructor() {

    private val events = MutableSharedFlow<NavEvent>(extraBufferCapacity = 16)

    fun eventFlow(): Flow<NavEvent> = events.asSharedFlow()

    suspend fun emitLoginInvalid(reason: LoginInvalid) = events.emit(NavEvent.Account(reason))

    suspend fun postLoginInvalid(reason: LoginInvalid) = emitLoginInvalid(reason)

    suspend fun emitVideoResult(result: VideoJob.VideoResult) = events.emit(NavEvent.Preview(result))

    suspend fun showUpgradePop(versionInfo: WhatsNewBean) = events.emit(NavEvent.VersionUpdate(versionInfo))

    /** Opens the product page, naming where it was opened from. */
    suspend fun sendLaunchEvent(source: String) = events.emit(NavEvent.Launch(source))

    /** Asks for the notification permission; its answer hands the session its turn back. */
    suspend fun syncEvents() = events.emit(NavEvent.AcceptPermission)

    suspend fun sendPendingDeeplinks(pops: List<PopBean>) = events.emit(NavEvent.NewFunction(pops))

    suspend fun onDeeplinkResolved(type: String, template: VideoTemplateBean?) =
        events.emit(NavEvent.ActionCode(type, template))
}
