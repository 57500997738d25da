/*
 * Shows the progress screen for a video generation job and reacts to its one-off results. The
 * composable reads two state flows from VideoJobViewModel. The actions flow (a JobState) drives
 * the status text, loading image, countdown timer and hints, and vipState decides whether the
 * speed-up button appears. A LaunchedEffect collects resultFlow events to show a toast, mark the
 * home screen for refresh, or leave this screen for the product or preview screens. Button taps
 * log an analytics event through the helpers at the bottom, then call the navigation callbacks
 * passed in by the caller.
 */
package com.fennovia.func.ui.job

import com.fennovia.func.nav.VideoPreviewRoute
import app.analytics.AnalyticsTracker
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.fennovia.home.nav.HomeRoute
import app.ui.components.BackGroundBox
import app.ui.components.PrimaryGradientButton
import kotlinx.coroutines.flow.collectLatest
import resources.R
import ui.theme.LitBodyStyle
import ui.theme.LitButtonStyle
import ui.theme.LitTitleStyle
import ui.theme.LocalLitVideoColors
import ui.theme.LocalLitVideoGradients
import app.image2.LocalNavController
import app.image2.ClipboardUtils.copyToClipboard
import app.image2.ImageLoaders.rememberCacheAsyncImage as rememberResourcePainter
import app.image2.ImageLoaders.rememberCacheAsyncImage as rememberUrlPainter
import common.R as CommonR

/**
 * The callbacks carry all navigation except the home refresh flag, which is written through
 * LocalNavController. onProduct receives a string tag naming where the product screen was opened
 * from, such as "SpeedUp" or "Job_OutOfPoints".
 */
@Composable
fun VideoJobScreen(
    onBack: () -> Unit,
    onLibrary: () -> Unit,
    onVideoPreview: (VideoPreviewRoute) -> Unit,
    onProduct: (String) -> Unit,
    viewModel: VideoJobViewModel = hiltViewModel()
) {
    // When this value is true the speed-up row is hidden; it is rendered only while vipState holds
    // false.
    val showSpeedUp by viewModel.vipState.collectAsState()
    val state by viewModel.actions.collectAsState()
    // True for the upload, polling and countdown states, so the progress hint stays visible
    // through the whole job, countdown included.
    val isInProgress by remember {
        derivedStateOf {
            when (state) {
                JobState.UploadLoading,
                JobState.PollingLoading,
                JobState.CountDownLoading -> true
                else -> false
            }
        }
    }
    // Unlike isInProgress, this excludes CountDownLoading, so the spinner image and the countdown
    // timer never show together in the 60 dp box.
    val isLoadingState by remember {
        derivedStateOf {
            when (state) {
                JobState.UploadLoading,
                JobState.PollingLoading -> true
                else -> false
            }
        }
    }
    // True only in CountDownLoading; it gates the viewModel.timerText display, not an error
    // message.
    val isFailed by remember {
        derivedStateOf { state == JobState.CountDownLoading }
    }

    BackGroundBox {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With no image URI in the route, a fixed placeholder is shown (radius 20, 2 dp
            // border). Otherwise the picture is layered in a 200 dp box with radius 21 and a 1 dp
            // border.
            if (viewModel.route.imageUri1 == null) {
                Image(
                    painter = painterResource(CommonR.drawable.job_placeholder),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 100.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .border(2.dp, LocalLitVideoColors.current.textPrimary, RoundedCornerShape(20.dp))
                        .size(200.dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                Box(
                    modifier = Modifier
                        .padding(top = 100.dp)
                        .clip(RoundedCornerShape(21.dp))
                        .border(1.dp, LocalLitVideoColors.current.textPrimary, RoundedCornerShape(21.dp))
                        .size(200.dp)
                ) {
                    // Blurred, darkened copy of the image behind the sharp one
                    Image(
                        painter = rememberUrlPainter(viewModel.route.imageUri1, contentScale = ContentScale.Crop),
                        contentDescription = null,
                        modifier = Modifier
                            .matchParentSize()
                            .drawWithContent {
                                // Black is drawn first so transparent or letterboxed areas read as
                                // black. Then the image is drawn, and a 35% black overlay darkens
                                // the result.
                                drawRect(Color.Black)
                                drawContent()
                                drawRect(Color.Black.copy(alpha = 0.35f))
                            }
                            .graphicsLayer {
                                // Blurs the cropped background copy by 20 px on both axes; Compose
                                // applies render effects only on API 31 and above, so older
                                // devices show it unblurred but still darkened.
                                renderEffect = BlurEffect(20f, 20f)
                            },
                        contentScale = ContentScale.Crop
                    )
                    // The sharp copy uses Inside, so the whole image fits in the box without being
                    // upscaled, leaving the blurred crop visible around it.
                    Image(
                        painter = rememberUrlPainter(viewModel.route.imageUri1, contentScale = ContentScale.Inside),
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Inside
                    )
                }
            }

            // A NetError carrying a non-blank msg shows that server text verbatim. A NetError with
            // a null or blank msg falls through to the generic network_error string below.
            val statusText = if (state is JobState.NetError && !(state as JobState.NetError).msg.isNullOrBlank()) {
                (state as JobState.NetError).msg ?: ""
            } else {
                when (state) {
                    // Init shows an empty line so the layout keeps its place before the job
                    // starts.
                    JobState.Init -> ""
                    JobState.UploadLoading -> stringResource(R.string.job_state_uploading)
                    JobState.CountDownLoading -> stringResource(R.string.job_state_countdown)
                    JobState.PollingLoading -> stringResource(R.string.job_state_polling)
                    is JobState.NetError -> stringResource(CommonR.string.network_error)
                    JobState.OssError -> stringResource(R.string.job_state_oss_error)
                    JobState.OutOfPoints -> stringResource(R.string.out_of_points)
                    JobState.LocalError -> stringResource(R.string.job_state_failed)
                    is JobState.NFSW -> stringResource(R.string.job_state_nsfw)
                    else -> stringResource(R.string.job_state_failed)
                }
            }
            Text(
                text = statusText,
                modifier = Modifier.padding(start = 16.dp, top = 36.dp, end = 16.dp),
                textAlign = TextAlign.Center,
                style = LitTitleStyle.copy(
                    color = LocalLitVideoColors.current.textPrimary,
                    fontWeight = FontWeight.Medium
                )
            )

            // The fixed 60 dp height keeps the buttons from jumping as the timer, spinner or link
            // appears and disappears.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                contentAlignment = Alignment.Center
            ) {
                if (isFailed) {
                    Text(
                        text = viewModel.timerText,
                        color = LocalLitVideoColors.current.textPrimary,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                if (isLoadingState) {
                    Image(
                        painter = rememberResourcePainter(R.drawable.job_loading),
                        contentDescription = null
                    )
                }
                // In the NFSW state a fixed underlined text is shown. Tapping it copies the
                // state's videoUrl to the clipboard.
                if (state is JobState.NFSW) {
                    // The context is read here, during composition, because the clickable lambda
                    // runs outside composition and cannot read CompositionLocals.
                    val context = LocalContext.current
                    Text(
                        text = "https://app-images.example/\u2026\u2026",
                        modifier = Modifier.clickable { showNsfwDialog(context, state) },
                        textDecoration = TextDecoration.Underline,
                        textAlign = TextAlign.Center,
                        style = LitTitleStyle.copy(color = Color.Black)
                    )
                }
            }

            // Shown during UploadLoading, PollingLoading and CountDownLoading, and hidden once the
            // state reaches a result or error.
            if (isInProgress) {
                Text(
                    text = stringResource(R.string.job_progress_hint),
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 20.dp)
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = LitBodyStyle.copy(
                        color = LocalLitVideoColors.current.textPrimary.copy(alpha = 0.6f),
                        fontWeight = FontWeight.Medium
                    )
                )
            }

            // Taking all leftover height pushes the hint and buttons to the bottom of the screen,
            // whatever the status area above contains.
            Spacer(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            )

            Column(
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                    .fillMaxWidth()
            ) {
                Text(
                    text = stringResource(R.string.job_background_hint),
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 24.dp)
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = LitBodyStyle.copy(
                        color = LocalLitVideoColors.current.textPrimary.copy(alpha = 0.6f),
                        fontWeight = FontWeight.Medium
                    )
                )
                // The pill row is clipped after the border, so the 50% rounded shape limits the
                // click ripple while the gradient border stays drawn.
                if (showSpeedUp.not()) {
                    Row(
                        modifier = Modifier
                            .border(1.dp, LocalLitVideoGradients.current.primary, RoundedCornerShape(50))
                            .fillMaxWidth()
                            .height(54.dp)
                            .clip(RoundedCornerShape(50))
                            .clickable { trackSpeedUp(onProduct) },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_speed_up),
                            contentDescription = null
                        )
                        Text(
                            text = stringResource(R.string.speed_up),
                            modifier = Modifier.padding(start = 4.dp),
                            style = LitButtonStyle.copy(
                                brush = LocalLitVideoGradients.current.primary,
                                fontWeight = FontWeight(510)
                            )
                        )
                    }
                }
                // Create more always shows, and it only logs and goes back; no new job is started
                // here.
                PrimaryGradientButton(
                    text = stringResource(R.string.create_more),
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth()
                        .height(54.dp),
                    style = LitButtonStyle.copy(color = Color.Black, fontWeight = FontWeight(510)),
                    onClick = { trackCreateMore(onBack) }
                )
            }
        }
    }

    // Read at composition so the LaunchedEffect below can capture them.
    val context = LocalContext.current
    val navController = LocalNavController.current
    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves. Because collectLatest cancels an unfinished handler when a newer event
    // arrives, the handlers stay non-suspending.
    LaunchedEffect(Unit) {
        viewModel.resultFlow.collectLatest { event ->
            when (event) {
                // The screen pops itself with onBack before onProduct runs, so leaving the product
                // screen returns to the previous screen rather than this job screen.
                VideoJobEvent.OutOfPoints -> {
                    Toast.makeText(context, R.string.out_of_points, Toast.LENGTH_SHORT).show()
                    onBack()
                    onProduct("Job_OutOfPoints")
                }

                is VideoJobEvent.VideoJobStart -> {
                    val type = event.aiJobType
                    // getBackStackEntry throws when HomeRoute is not on the back stack.
                    // runCatching turns that into null, so the refresh flag is skipped instead of
                    // crashing. Otherwise the job type is stored under "REFRESH" in home's
                    // SavedStateHandle for that screen to read.
                    runCatching { navController.getBackStackEntry(HomeRoute::class) }
                        .getOrNull()
                        ?.let { it.savedStateHandle["REFRESH"] = type }
                }

                is VideoJobEvent.VideoSuccess -> {
                    // Popping first makes the preview replace this screen, so back from the
                    // preview skips the finished job screen.
                    onBack()
                    onVideoPreview(event.previewRoute)
                }

                else -> Unit
            }
        }
    }
}

/**
 * The cast assumes an NFSW state; the only call site passes state after an is JobState.NFSW check.
 * The method copies the URL to the clipboard and shows no dialog.
 */
private fun showNsfwDialog(
    context: Context,
    state: JobState
) {
    copyToClipboard(context, (state as JobState.NFSW).videoUrl)
}

/**
 * Logs the "Creating"/"SpeedUp" event before opening the product screen with the "SpeedUp" tag.
 */
private fun trackSpeedUp(onProduct: (String) -> Unit) {
    AnalyticsTracker.track("Creating", "SpeedUp")
    onProduct("SpeedUp")
}

/**
 * Logs the "Creating"/"CreateMore" event, then calls onBack to leave the job screen.
 */
fun trackCreateMore(onBack: () -> Unit) {
    AnalyticsTracker.track("Creating", "CreateMore")
    onBack()
}
