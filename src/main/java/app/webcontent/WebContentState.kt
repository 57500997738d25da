/*
 * Holds the observable state of one web view: content, URL, load state, title, icon, errors and
 * the WebView itself. Each is backed by Compose snapshot state, so composables that read it
 * recompose when it changes.
 */
package app.webcontent

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.accompanist.web.LoadingState as LoadState
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebViewError as WebContentEvent

class WebContentState
constructor(webContent: WebContent) {
    // The getter and setter forward to webContentState, declared below, which is initialised
    // during construction before any outside access.
    var webContent: WebContent
        get() = webContentState.value
        set(value) {webContentState.value = value}
    private val webContentState = mutableStateOf(webContent)
    var url: String?
        get() = urlState.value
        set(value) {urlState.value = value}
    private val urlState = mutableStateOf<String?>(null)

    // Starts as Initializing until setState is called.
    private val stateState = mutableStateOf<LoadState>(LoadState.Initializing)

    val state: LoadState
        get() = stateState.value

    fun setState(value: LoadState) { stateState.value = value
    }

    private val titleState = mutableStateOf<String?>(null)

    val title: String?
        get() = titleState.value


    fun setTitle(value: String?) {
        titleState.value = value
    }

    private val iconState = mutableStateOf<Bitmap?>(null)

    fun setIcon(value: Bitmap?) {
        iconState.value = value
    }

    // A snapshot list, so adding or removing errors is observed like the other state.
    val channel: SnapshotStateList<WebContentEvent> = mutableStateListOf()

    private val webViewState = mutableStateOf<WebView?>(null)

    var webView: WebView?
        get() = webViewState.value
        set(value) {webViewState.value = value}

    // A plain field, not snapshot state, so assigning it triggers no recomposition.
    var savedState: Bundle? = null
}
