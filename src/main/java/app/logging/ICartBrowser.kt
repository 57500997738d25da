/*
 * Passes URLs from the membership client to collectors of incoming, and keeps the caller's
 * deferred until sendEmail completes it or disconnect cancels it. Each connect supersedes the
 * previous one, cancelling both its coroutine and its pending deferred.
 */
package app.logging

import app.membership.client.ApiClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ICartBrowser @Inject constructor(client: ApiClient) {
    private var socket: CompletableDeferred<String>? = null

    private val channel = MutableSharedFlow<String>()
    val incoming = channel.asSharedFlow()

    private val scope = MainScope()

    var job: Job? = null

    init {
        // The membership client's cart pages open here, and so reach the app's cart browser route.
        client.cartPageLauncher = ::connect
    }

    fun disconnect() {
        socket?.cancel()
        socket = null
    }

    fun sendEmail(email:String) {
        socket?.complete(email)
        socket = null
    }

    fun connect(url: String, complete: CompletableDeferred<String>) {
        job?.cancel()
        job = scope.launch {
            socket?.cancel()
            // The flow has no replay, so emit suspends until the current collectors take the URL;
            // the deferred is stored only after that.
            channel.emit(url)
            socket = complete
        }
        // If the launch is cancelled or fails, the caller's deferred is cancelled as well.
        job?.invokeOnCompletion { if (it != null) complete.cancel() }
    }
}
