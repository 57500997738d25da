/*
 * Builds the home screen as a four-page pager through HomeNavigationLayout, with a home page and a
 * library page that both receive the same VIP State and the navigation callbacks from the caller.
 * HomeNavigationScreen collects the view model's uiState once and passes the State object itself
 * down, so each page reads the latest value when it recomposes or when a click handler runs. The
 * view model is refreshed inside LaunchedResumedEffect, and a collector on vipState calls onGuide
 * whenever it emits true. Back presses are intercepted so that a second press within a time window
 * finishes the activity.
 */
package app.home.ui

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.billing.product.UserVipInfo
import com.fennovia.data.model.ImageHistoryBean as MyImageBean
import com.fennovia.data.model.VideoHistoryBean as MyVideoBean
import com.fennovia.data.model.VideoTemplateBean as AITemplate
import app.home.components.HomeNavigationLayout
import app.res.ids.StringIds
import app.ui.components.LaunchedResumedEffect
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * HomeNavigationScreen composable.
 *
 * Main home/media container screen for initial tab and navigation callbacks.
 *
 * @param initialTab selected top tab index.
 * @param viewModel vip state view model.
 */
@Composable
fun HomeNavigationScreen(
    initialTab: Int = 0,
    viewModel: VipStateViewModel = hiltViewModel(),
    onGuide: () -> Unit,
    onProduct: (String?, String) -> Unit,
    onClickVideoItem: (AITemplate, List<AITemplate>) -> Unit,
    onPersonalInformation: () -> Unit,
    onFeedback: (String?) -> Unit,
    onFaceSwap: (String?, String?, String?, String?) -> Unit,
    onAIEffect: () -> Unit,
    onLipSync: (String?, String?, String?, String?, String?, String?) -> Unit,
    onActionView: (String) -> Unit,
    onClickVideoHistoryItem: (MyVideoBean) -> Unit,
    onClickImageHistoryItem: (MyImageBean) -> Unit,
    onTextToVideo: (String?, String?, String?) -> Unit,
    onImageToVideo: (String?, String?, String?) -> Unit,
    onVideoExtend: (String?, String?, String?, String?, String?) -> Unit,
    onTemplateRetry: (AITemplate, String, String?, String?) -> Unit,
) {
    // The home pager always has four pages
    val pagerState = rememberPagerState(initialTab) { 4 }
    // Passed to the layout together with pagerState, so coroutines it launches belong to this
    // composition and are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // The State object is passed rather than its value, so children such as HomeContent's feedback
    // lambda read the current value at the moment they use it.
    val uiState = viewModel.uiState.collectAsState()

    // Stabilize image-to-video callback
    val imageToVideoAction: () -> Unit = remember(onImageToVideo) {
        { onImageToVideo(null, null, null) }
    }

    // onCustom gets the remembered wrapper that calls onImageToVideo with all three arguments
    // null.
    HomeNavigationLayout(
        pageState = pagerState,
        scope = scope,
        onCustom = imageToVideoAction,
        homeScreen = {
            HomeScaffold(
                uiState = uiState,
                onProduct = onProduct,
                onTextToVideo = onImageToVideo,
                onImageToVideo = onTextToVideo,
                onFaceSwap = onFaceSwap,
                onAIEffect = onAIEffect,
                onVideoExtend = onVideoExtend,
                onLipSync = onLipSync,
                onActionView = onActionView,
                onClickVideoItem = onClickVideoItem,
            )
        },
        myLibraryScreen = {
            HomeContent(
                uiState = uiState,
                onProduct = onProduct,
                onPersonalInformation = onPersonalInformation,
                onFeedback = onFeedback,
                onClickVideoHistoryItem = onClickVideoHistoryItem,
                onClickImageHistoryItem = onClickImageHistoryItem,
                onTextToVideo = onTextToVideo,
                onImageToVideo = onImageToVideo,
                onVideoExtend = onVideoExtend,
                onTemplateRetry = onTemplateRetry,
                onFaceSwap = onFaceSwap,
                onLipSync = onLipSync,
            )
        },
    )

    LaunchedResumedEffect {
        // Runs each time LaunchedResumedEffect fires, which reloads the VIP data behind uiState.
        viewModel.refresh()
    }
    // Installs the back handler for the whole home screen, whichever pager page is shown.
    DoubleBackToExit()

    // The Unit key starts the collector once when the screen enters composition and cancels it on
    // exit; it is not restarted if a different viewModel instance is passed later.
    LaunchedEffect(Unit) {
        viewModel.vipState.collect { cancelled ->
            if (cancelled) {
                // Called for each true emission; false values are ignored.
                onGuide()
            }
        }
    }
}

/** Content of the home page of the pager. */
@Composable
private fun HomeScaffold(
    uiState: State<UserVipInfo>,
    onProduct: (String?, String) -> Unit,
    onTextToVideo: (String?, String?, String?) -> Unit,
    onImageToVideo: (String?, String?, String?) -> Unit,
    onFaceSwap: (String?, String?, String?, String?) -> Unit,
    onAIEffect: () -> Unit,
    onVideoExtend: (String?, String?, String?, String?, String?) -> Unit,
    onLipSync: (String?, String?, String?, String?, String?, String?) -> Unit,
    onActionView: (String) -> Unit,
    onClickVideoItem: (AITemplate, List<AITemplate>) -> Unit,
) {
    // Each multi-argument callback is wrapped in a no-argument lambda that passes null for every
    // argument, and remember keyed on that callback keeps the lambda's identity stable until the
    // callback itself changes.
    renderHomeRoute(
        modifier = Modifier.fillMaxSize(),
        userVipState = uiState,
        onProduct = onProduct,
        onImageToVideo = remember(onTextToVideo) {
            {
                onTextToVideo(null, null, null)
            }
        },
        onTextToVideo = remember(onImageToVideo) {
            {
                onImageToVideo(null, null, null)
            }
        },
        onFaceSwap = remember(onFaceSwap) {
            {
                onFaceSwap(null, null, null, null)
            }
        },
        onAIEffect = onAIEffect,
        onExtendVideo = remember(onVideoExtend) {
            {
                onVideoExtend(null, null, null, null, null)
            }
        },
        onLipSync = remember(onLipSync) {
            {
                onLipSync(null, null, null, null, null, null)
            }
        },
        onActionView = onActionView,
        onClickVideoItem = onClickVideoItem,
    )
}

/** Content of the library page of the pager. */
@Composable
private fun HomeContent(
    uiState: State<UserVipInfo>,
    onProduct: (String?, String) -> Unit,
    onPersonalInformation: () -> Unit,
    onFeedback: (String?) -> Unit,
    onClickVideoHistoryItem: (MyVideoBean) -> Unit,
    onClickImageHistoryItem: (MyImageBean) -> Unit,
    onTextToVideo: (String?, String?, String?) -> Unit,
    onImageToVideo: (String?, String?, String?) -> Unit,
    onVideoExtend: (String?, String?, String?, String?, String?) -> Unit,
    onTemplateRetry: (AITemplate, String, String?, String?) -> Unit,
    onFaceSwap: (String?, String?, String?, String?) -> Unit,
    onLipSync: (String?, String?, String?, String?, String?, String?) -> Unit,
) {
    // onProduct is adapted to a one-argument callback: null goes in the first slot and the route's
    // string in the second.
    MyLibraryRoute(
        userVipState = uiState,
        modifier = Modifier.fillMaxSize(),
        onProduct = remember(onProduct) {
            { onProduct(null, it) }
        },
        onPersonalInformation = onPersonalInformation,
        onFeedback = remember(onFeedback, uiState) {
            {
                // uiState.value is read at click time rather than at composition, so the email
                // sent reflects the current state; a null member gives a null email.
                onFeedback(uiState.value.member?.email)
            }
        },
        onClickVideoItem = onClickVideoHistoryItem,
        onClickImageItem = onClickImageHistoryItem,
        onTextToVideo = onTextToVideo,
        onImageToVideo = onImageToVideo,
        onVideoExtend = onVideoExtend,
        onTemplate = onTemplateRetry,
        onVideoFaceSwap = onFaceSwap,
        onAIAvatar = onLipSync,
    )
}

/**
 * DoubleBackToExit function.
 *
 * @param duration time in milliseconds within which a second back press finishes the activity.
 */
@Composable
private fun DoubleBackToExit(duration: Long = 2000L) {
    val context = LocalContext.current
    // The as? cast yields null when the context is not an Activity, in which case a second back
    // press does nothing. With no keys, it is computed once.
    val activity = remember { context as? Activity }
    // rememberSaveable keeps the flag across configuration changes, so a pending exit can survive
    // a rotation.
    var exitPending by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // A flag restored as true after a configuration change is cleared again after duration.
    LaunchedEffect(Unit) {
        // The coroutine launched by the previous handler died with the old composition, so without
        // this reset a restored true flag would stay set and the next single press would finish
        // the activity.
        if (exitPending) {
            delay(duration)
            exitPending = false
        }
    }

    // Resolved during composition because stringResource is composable and cannot be called inside
    // the click lambda.
    val message = stringResource(StringIds.back_exit_confirm)

    val handleBack: () -> Unit =
        remember(duration, activity, context, message, scope) {
            {
                if (exitPending) {
                    // A press while the flag is set finishes the activity. With duration 2000, a
                    // press at t=0 and another at t=1.5s exits.
                    activity?.finish()
                } else {
                    // A first press at t=0 sets the flag and shows the toast. A second press at
                    // t=2.5s finds the flag already cleared and only shows the toast again.
                    exitPending = true
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

                    // The reset runs in the composition's scope, so it is cancelled if the screen
                    // leaves composition before the delay ends.
                    scope.launch {
                        delay(duration)
                        exitPending = false
                    }
                }
            }
        }

    // Registered on every composition with the enabled default, so it intercepts every back press
    // while this screen is shown.
    BackHandler(onBack = handleBack)
}
