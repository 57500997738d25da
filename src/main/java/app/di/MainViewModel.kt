/*
 * Links the app-wide login handler and session start-up to this Hilt view model, and passes screen
 * events to the repositories. On construction it logs an open event, sets two callbacks on
 * loginExpiredHandle, registers the handler and starts a session. onCleared unregisters the
 * handler, so the callbacks last only as long as this view model. Deep links, permission
 * completion and video previews go to appInitTask or globalEventRepo, and the UI collects
 * globalEventFlow and cartFlow.
 */
package app.di

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.analytics.AnalyticsTracker
import app.billing.product.HomeViewModel
import app.logging.ICartBrowser
import app.login.LoginInvalidHandler
import app.network.data.AIJobEventRepository
import app.network.data.GlobalEventRepository
import app.network.data.MediaRepository
import app.network.data.VideoJob
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.system.exitProcess

@HiltViewModel
class MainViewModel @Inject constructor(
    private val globalEventRepo: GlobalEventRepository,
    private val appInitTask: HomeViewModel,
    val aiJobEventRepository: AIJobEventRepository,
    private val loginExpiredHandle: LoginInvalidHandler,
    private val netRepository: MediaRepository,
    private val iCartBrowser: ICartBrowser,
    private val application: Application
) : ViewModel() {

    /**
     * Generated once for each view model instance and passed to launchSession.
     */
    private val sessionId: String = UUID.randomUUID().toString()

    init {
        AnalyticsTracker.logEvent("Home", "Open_Program")
        // Both callbacks are set before register() is called. Each runs in viewModelScope, so its
        // work is cancelled when the view model is cleared.
        loginExpiredHandle.onInvalidLogin = {
            viewModelScope.launch {
                globalEventRepo.emitLoginInvalid(it)
            }
        }
        loginExpiredHandle.refreshAction = {
            viewModelScope.launch {
                // Shut the app down where the service is not offered
                if (netRepository.isChinaIp()) {
                    Toast.makeText(
                        application,
                        "Sorry,this service is not available in you area",
                        Toast.LENGTH_LONG
                    ).show()
                    // The process ends right after show() is called, with exit status 0.
                    exitProcess(0)
                }
            }
        }
        loginExpiredHandle.register()
        viewModelScope.launch {
            appInitTask.launchSession(sessionId)
        }
    }

    val globalEventFlow = globalEventRepo.eventFlow()

    val cartFlow = iCartBrowser.incoming

    override fun onCleared() {
        super.onCleared()
        // Unregisters the handler, whose callbacks launch in this view model's scope.
        loginExpiredHandle.unregister()
    }

    fun onDeepLinkNav(type: String, id: String?) {
        appInitTask.trackEvent(type, id)
    }

    fun onPermissionDone() {
        viewModelScope.launch {
            appInitTask.dispatchStart()
        }
    }

    /**
     * Unlike the other event methods, this one returns the launched Job.
     */
    fun onVideoPreview(result: VideoJob.VideoResult) =
        viewModelScope.launch {
            globalEventRepo.emitVideoResult(result)
        }
}
