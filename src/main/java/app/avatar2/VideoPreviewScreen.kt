/*
 * Builds the result screen shown after a creation finishes: a top bar, a preview area and a bottom
 * bar of share, download, extend, image-to-video and delete actions. VideoPreviewScreen reads UI
 * state and route data from VideoPreviewViewModel and passes them down to VideoLoadView and
 * FeedbackTopBar. Each tap becomes analytics events plus a call on the view model, on
 * ShareViewModel or on a navigation callback. Whether the item counts as an image or a video
 * depends only on the route's resultImageUrl being non-empty. Delete and save outcomes come back
 * later on the view model's events flow and are shown as toasts.
 */
package app.avatar2

import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import app.analytics.AnalyticsTracker
import app.components.ShareViewModel
import app.components.VideoBottomShare
import app.image2.LocalNavController
import app.image2.setResult
import app.res.common.CommonDrawables
import app.res.common.CommonStrings
import app.res.ids.StringIds
import app.ui.components.LoadingDialog
import app.ui.components.rememberStoragePermissionLauncher
import ui.theme.AppTextStyle
import ui.theme.LocalAppColors
import coil.compose.AsyncImage
import video.VideoPreviewPlayer
import java.io.File

/**
 * Hosts the whole result screen; the five lambdas are navigation exits, and the two view models
 * default to Hilt-provided instances.
 */
@Composable
fun VideoPreviewScreen(
    onBack: () -> Unit,
    onFeedBack: () -> Unit,
    onDelete: () -> Unit,
    onVideoExt: (videoId: String, localImgUrl: String) -> Unit,
    onImageToVideo: (localImgUrl: String) -> Unit,
    viewModel: VideoPreviewViewModel = hiltViewModel(),
    shareViewModel: ShareViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // uiState is a delegated State, so reading it inside derivedStateOf is tracked; readers of
    // this value recompose only when the Boolean flips, not on every new uiState emission.
    val isDownloadingState = remember { derivedStateOf { uiState.isDownloading } }
    // The blocking dialog covers two cases: true while either isDialogLoading or isDeleting is
    // set, false only when both are clear.
    val isLoadingState = remember { derivedStateOf { uiState.isDialogLoading || uiState.isDeleting } }
    val navController = LocalNavController.current
    // Download is routed through this launcher; when it returns, saveToGallery runs, and its
    // outcome arrives later as a SaveResult event.
    val storagePermissionLauncher = rememberStoragePermissionLauncher { _ ->
        viewModel.saveToGallery()
    }
    // A null videoName becomes an empty string, which FeedbackTopBar treats as blank and does not
    // draw.
    val title = viewModel.route.videoName.orEmpty()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background),
        contentAlignment = Alignment.Center
    ) {
        // matchParentSize sizes the column to the surrounding Box without taking part in the Box's
        // own measurement.
        Column(
            modifier = Modifier
                .systemBarsPadding()
                .matchParentSize()
        ) {
            // Feedback and back taps log analytics before invoking the caller's callback.
            FeedbackTopBar(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                title = title,
                onFeedBack = {
                    val shareByName = if(viewModel.route.resultImageUrl.isNotEmpty()){"Image"}else{"Video"}
                    AnalyticsTracker.trackEvent("WatchDetail","Report",shareByName)
                    AnalyticsTracker.trackStep("Creating", "CreationComplete_Feedback")
                    onFeedBack()
                },
                onBack = {
                    AnalyticsTracker.trackStep("Creating", "CreationComplete_Return")
                    onBack()
                }
            )

            // weight(1f) gives the preview all height left between the 48 dp top bar and the
            // bottom bar.
            VideoLoadView(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                isImage = viewModel.route.resultImageUrl.isNotEmpty(),
                isLoading = isDownloadingState.value,
                imageUrl = uiState.imageUrl,
                localFile = uiState.localFile
            )

            VideoBottomShare(
                isSelected = viewModel.route.resultImageUrl.isNotEmpty(),
                onShare = {
                    val shareByName = if(viewModel.route.resultImageUrl.isNotEmpty()){"Image"}else{"Video"}
                    AnalyticsTracker.trackEvent("WatchDetail","Share",shareByName)
                    AnalyticsTracker.trackEvent("Creating", "CreationComplete_Share","Internal")
                    if(viewModel.route.resultImageUrl.isNotEmpty()){
                        // Image branch; share and TikTok only act once a localFile exists,
                        // otherwise the tap logs analytics and does nothing else.
                        uiState.localFile?.let { shareViewModel.shareToTargetApps(context, "", emptyList(), it) }
                    }else{
                        // Video branch of the same choice; resultImageUrl being empty selects the
                        // video-specific ShareViewModel call.
                        uiState.localFile?.let { shareViewModel.shareVideoToTargetApps(context, "", emptyList(), it) }
                    }
                },
                onShareTiktok = {
                    val shareByName = if(viewModel.route.resultImageUrl.isNotEmpty()){"Image"}else{"Video"}
                    AnalyticsTracker.trackEvent("WatchDetail","Tiktok",shareByName)
                    AnalyticsTracker.trackEvent("Creating", "CreationComplete_Share","TikTok")
                    if(viewModel.route.resultImageUrl.isNotEmpty()){
                        uiState.localFile?.let { shareViewModel.shareToTikTok(context, it) }
                    }else{
                        uiState.localFile?.let { shareViewModel.shareVideoToTikTok(context, it) }
                    }
                },
                onDownload = {
                    val shareByName = if(viewModel.route.resultImageUrl.isNotEmpty()){"Image"}else{"Video"}
                    AnalyticsTracker.trackEvent("WatchDetail","Download",shareByName)
                    AnalyticsTracker.trackStep("Creating", "CreationComplete_Download")
                    storagePermissionLauncher(Unit)
                },
                onVideoExt = {
                    AnalyticsTracker.trackEvent("WatchDetail","ExtendVideo","Video")
                    uiState.localFile?.let {
                        onVideoExt(
                            viewModel.route.recordId.toString(),
                            Uri.fromFile(it).toString()
                        )
                    }
                },
                onImageToVideo = {
                    AnalyticsTracker.trackEvent("WatchDetail","GenerateVideo","Image")
                    onImageToVideo(viewModel.route.resultImageUrl)
                },
                onDelete = {
                    val shareByName = if(viewModel.route.resultImageUrl.isNotEmpty()){"Image"}else{"Video"}
                    AnalyticsTracker.trackEvent("WatchDetail","Delete",shareByName)
                    AnalyticsTracker.trackStep("Creating", "CreationComplete_Delete")
                    viewModel.deleteRecord()
                }
            )
        }
    }

    // Drawn after the Box so it sits above the screen content while shown.
    LoadingDialog(isLoadingState.value)

    // Keyed on the events flow, so collection starts once and restarts only if the view model
    // exposes a different flow object.
    LaunchedEffect(viewModel.events) {
        viewModel.events.collect { event ->
            when (event) {
                is FileOperationResult.DeleteResult -> {
                    // On failure the screen stays open; only a successful delete sets a navigation
                    // result and leaves.
                    if (event.isSuccess) {
                        Toast.makeText(context, StringIds.deleteSuccess, Toast.LENGTH_SHORT).show()

                        // 获取目标key
                        val key = if (event.isImg) "DELETE_IMG_ID_KEY" else "DELETE_ID"
                        // 直接设置Result
                        navController.setResult(key, event.recordId)
                        // Runs after setResult, so the record id is already handed to the nav
                        // controller before onDelete is called.
                        onDelete.invoke()
                    } else {
                        Toast.makeText(context, CommonStrings.operationFailed, Toast.LENGTH_SHORT).show()
                    }
                }

                is FileOperationResult.SaveResult -> {
                    // let returns the non-null result of show(), so the elvis branch runs only
                    // when uri is null, meaning the save produced no URI.
                    event.uri?.let {
                        Toast.makeText(context, StringIds.saveSuccess, Toast.LENGTH_SHORT).show()
                    } ?: Toast.makeText(context, CommonStrings.operationFailed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

/**
 * Chooses what to show in the preview area and overlays a spinner while isLoading is true.
 */
@Composable
fun VideoLoadView(
    modifier: Modifier,
    isImage: Boolean,
    isLoading: Boolean,
    imageUrl: String?,
    localFile: File?,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // A downloaded file takes precedence over the remote imageUrl; if both are null only the
        // spinner can appear.
        if (localFile != null) {
            // isImage decides whether the same local file is decoded as a picture or handed to the
            // video player.
            if (isImage) {
                AsyncImage(
                    model = localFile.absolutePath,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            } else {
                VideoPreviewPlayer(localFile.absolutePath, Modifier.matchParentSize())
            }
        } else {
            // Before the download finishes, the remote imageUrl serves as a placeholder preview
            // when present.
            if (imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // Declared last so the spinner draws on top of the preview; it fades in and out over 200
        // ms.
        AnimatedVisibility(
            visible = isLoading,
            enter = fadeIn(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(200))
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Back button, optional centered title and feedback action in one row.
 */
@Composable
fun FeedbackTopBar(
    modifier: Modifier,
    title: String = "",
    onFeedBack: () -> Unit,
    onBack: () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With the row 48 dp high, aspectRatio 1.2 matched to height makes this tap area about
        // 57.6 dp wide; the 48 dp square icon inside sits at its start.
        Box(
            modifier = Modifier
                .padding(end = 8.dp)
                .fillMaxHeight()
                .aspectRatio(1.2f, matchHeightConstraintsFirst = true)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.CenterStart
        ) {
            Image(
                painter = painterResource(CommonDrawables.icBack),
                contentDescription = null,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .fillMaxHeight()
                    .aspectRatio(1f, matchHeightConstraintsFirst = true)
                    .clickable(onClick = onBack),
                contentScale = ContentScale.Inside
            )
        }
        // When the title is blank, SpaceBetween pushes the back and feedback boxes to opposite
        // edges; otherwise weight(1f) gives the title all remaining width.
        if (title.isNotBlank()) {
            // Kept to one line and cut with an ellipsis so a long name cannot push the side
            // buttons out of the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = LocalAppColors.current.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Same 1.2 width-to-height tap area as the back button, with its label aligned to the end.
        Box(
            modifier = Modifier
                .padding(end = 10.dp)
                .fillMaxHeight()
                .aspectRatio(1.2f, matchHeightConstraintsFirst = true)
                .clickable(onClick = onFeedBack),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The label color is fixed white and does not follow LocalAppColors.
            Text(
                text = stringResource(StringIds.feedback),
                letterSpacing = 0.sp,
                style = AppTextStyle.copy(color = Color.White, fontWeight = FontWeight.SemiBold)
            )
        }
    }
}
