/*
 * Builds a six-tab video creation screen in which a tab indicator and a horizontal pager share one
 * PagerState, and each page index shows a different creation page backed by its own view model and
 * navigation callback. User state collected from QuickCreateViewModel supplies the points and VIP
 * flag to the top bar and to every page. The current page drives both the toolbar title and one
 * analytics event per page change. The video extension page can open a picker dialog, and whatever
 * is picked is handed to VideoSourceViewModel as either a local Uri or a remote history item.
 */
package app.avatar2

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.mivora.AIAvatarPage
import app.mivora.AIEffectPageContent
import app.mivora.MivoRaPage
import app.mivora.FaceSwapViewModel
import app.mivora.ImageToVideoPage
import app.mivora.TextToVideoScreen
import app.mivora.VideoExtensionPage
import com.fennovia.data.model.VideoTemplateBean
import app.analytics.AnalyticsTracker as AnalyticsManager
import app.components.CustomVideoTabIndicator
import app.components.LibraryVideoSelectDialog as VideoPickerDialog
import app.res.ids.StringIds
import app.ui.components.LoadingDialog
import app.ui.components.LaunchedResumedEffect as ScreenLaunchedEffect
import app.ui.components.PointToolBar as TopBar
import app.ui.modifier.screenPadding
import ui.theme.LocalAppColors
import com.fennovia.data.model.VideoHistoryBean
import kotlinx.coroutines.launch

/**
 * The nullable strings are start values for particular pages: stringA to stringC go to
 * image-to-video, stringD to stringF go to text-to-video, and stringG and stringH go to video
 * extension. initialPage picks the first tab shown, and each view model defaults to a Hilt
 * instance.
 */
@Composable
fun CustomToVideoScreen(
    stringA: String?,
    stringB: String?,
    stringC: String?,
    stringD: String?,
    stringE: String?,
    stringF: String?,
    stringG: String?,
    stringH: String?,
    qcViewModel: QuickCreateViewModel = hiltViewModel(),
    imageToVideoViewModel: ImageUploadViewModel = hiltViewModel(),
    templateViewModel2: TemplateViewModel2 = hiltViewModel(),
    templateViewModel: TemplateViewModel = hiltViewModel(),
    aiAvatarViewModel: AiAvatarViewModel = hiltViewModel(),
    faceSwapViewModel: FaceSwapViewModel = hiltViewModel(),
    videoSourceViewModel: VideoSourceViewModel = hiltViewModel(),
    initialPage: Int,
    onBack: () -> Unit,
    onProduct: (String) -> Unit,
    textToVideo: (String, String, String) -> Unit,
    imageToVideo: (String, String, Int) -> Unit,
    mivoRaToVideo: (String, String?, VideoTemplateBean) -> Unit,
    lipSyncToVideo: (String, String?, Int?, String?, String?, String?) -> Unit,
    aiEffectToVideo: (String, String?, VideoTemplateBean) -> Unit,
    videoExtension: (String?, String?, String, Int, String?) -> Unit,
    faceSwap: (String?, String?, String?) -> Unit
) {
    val userState by qcViewModel.userState.collectAsState()
    // Keying remember on userState rebuilds the derived value whenever a new userState object is
    // emitted.
    val isVip by remember(userState) { derivedStateOf { userState.isVip } }
    // The page count is fixed at 6, and indices 0 to 5 must stay in step with the pager's when
    // branches, the analytics mapping and pageTitle.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { 6 })
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember has no keys, but derivedStateOf tracks the currentPage read inside pageTitle, so
    // the title still updates on each page change. For example, settling on page 3 yields the
    // aiAvatar string.
    val title by remember { derivedStateOf { pageTitle(pagerState, context) } }
    // Only the extension page's onDialogShow sets this flag to true, and each of the picker's
    // three callbacks sets it back to false.
    var showHistoryDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .background(LocalAppColors.current.background)
            .screenPadding()
    ) {
        // The third argument is true when the user is not subscribed, and the title-bar action
        // reports "TitleBar" to onProduct.
        TopBar(
            onBack,
            isVip,
            !userState.isSubscribed(),
            userState.points,
            title,
            { onProduct("TitleBar") }
        )
        // The indicator is given targetPage, so the highlighted tab follows the page the pager is
        // heading to. A tap jumps there without animation through scrollToPage, which is a suspend
        // function and therefore runs in the remembered scope.
        CustomVideoTabIndicator(
            Modifier
                .padding(start = 16.dp, top = 12.dp, end = 16.dp)
                .clip(RoundedCornerShape(50))
                .height(40.dp)
                .fillMaxWidth()
                .background(LocalAppColors.current.tabBackground, RoundedCornerShape(50)),
            pagerState.targetPage,
            { index ->
                coroutineScope.launch {
                    pagerState.scrollToPage(index)
                }
            }
        )
        // Each page composes its content by index, and the else branch covers index 5.
        HorizontalPager(state = pagerState, userScrollEnabled = true) { page ->
            when (page) {
                0 -> {
                    ImageToVideoPage(
                        balance = userState.points,
                        initialImageUri = stringA,
                        initialPrompt = stringB,
                        initialDuration = stringC,
                        vm = imageToVideoViewModel,
                        onProduct = onProduct,
                        onImageVideo = imageToVideo
                    )
                }

                1 -> {
                    AIEffectPageContent(
                        balance = userState.points,
                        templateViewModel = templateViewModel,
                        onProduct = onProduct,
                        aiEffectToVideo = aiEffectToVideo
                    )
                }

                2 -> {
                    // onDialogShow opens the history picker that is composed below the column.
                    VideoExtensionPage(
                        userLevelForDuration = userState.points,
                        defaultPrompt = stringG,
                        defaultDuration = stringH,
                        vm = videoSourceViewModel,
                        onDialogShow = {
                            showHistoryDialog = true
                        },
                        onProduct = onProduct,
                        onVideoExtension = videoExtension
                    )
                }

                3 -> {
                    AIAvatarPage(
                        balance = userState.points,
                        aiAvatarViewModel = aiAvatarViewModel,
                        onProduct = onProduct,
                        aiAvatarToVideo = lipSyncToVideo
                    )
                }

                4 -> {
                    TextToVideoScreen(
                        duration = userState.points,
                        prompt = stringD,
                        ratio = stringE,
                        style = stringF,
                        onProduct = onProduct,
                        onTextVideo = textToVideo
                    )
                }

                else -> {
                    // This branch also catches any index outside 0 to 4, although pageCount keeps
                    // indices at 5 or below.
                    MivoRaPage(
                        points = userState.points,
                        vm = templateViewModel2,
                        onProduct = onProduct,
                        onTemplateToVideo = mivoRaToVideo
                    )
                }
            }
        }
    }

    // Report which creative tab is shown
    LaunchedEffect(pagerState.currentPage) {
        // The effect is keyed on currentPage, so it logs once on first composition and again each
        // time the settled page changes, always under the "Creative" category.
        when (pagerState.currentPage) {
            0 -> AnalyticsManager.logEvent("Creative", "ITV_ImageToVideo")
            1 -> AnalyticsManager.logEvent("Creative", "AE_AIEffects")
            2 -> AnalyticsManager.logEvent("Creative", "EV_ExtendVideo")
            3 -> AnalyticsManager.logEvent("Creative", "AA_AIAvatar")
            4 -> AnalyticsManager.logEvent("Creative", "TTV_TextToVideo")
            5 -> AnalyticsManager.logEvent("Creative", "AF_MivoRa")
        }
    }
    ScreenLaunchedEffect {
        // The user is refreshed through ScreenLaunchedEffect, and the updated userState reaches
        // this screen through the collectAsState above.
        qcViewModel.refreshUser()
    }
    // isLoading.value is read during composition, so the loading dialog recomposes whenever that
    // state changes.
    LoadingDialog(videoSourceViewModel.isLoading.value)
    // The picker stays in composition at all times, and its visibility is controlled only by
    // showHistoryDialog. Its second argument is the paged history list.
    VideoPickerDialog(
        showHistoryDialog,
        videoSourceViewModel.historyVideos.collectAsLazyPagingItems(),
        { uri: Uri ->
            showHistoryDialog = false
            // A local pick passes null as the first argument together with the chosen Uri.
            videoSourceViewModel.loadLocalVideo(null, uri)
        },
        { bean: VideoHistoryBean ->
            showHistoryDialog = false
            // A history pick passes the createId converted to a string together with
            // finalVideoUrl.
            videoSourceViewModel.loadRemoteVideo(bean.createId.toString(), bean.finalVideoUrl)
        },
        { showHistoryDialog = false }
    )
}

/**
 * Maps currentPage to a string resource, with any index outside 0 to 5 giving an empty string.
 * This is a plain function rather than a composable, so its state read is tracked only through the
 * derivedStateOf that calls it.
 */
fun pageTitle(pagerState: PagerState, context: Context): String =
    when (pagerState.currentPage) {
        0 -> context.getString(StringIds.imageToVideo)
        1 -> context.getString(StringIds.aiEffects)
        2 -> context.getString(StringIds.extendVideo)
        3 -> context.getString(StringIds.aiAvatar)
        4 -> context.getString(StringIds.textToVideo)
        5 -> context.getString(StringIds.mivoRa)
        else -> ""
    }
