/*
 * Registers five destinations in a navigation graph and adds NavController helpers that open the
 * custom-to-video destination on a chosen tab. In the graph, each screen reports user actions
 * through lambdas. The graph turns those into VideoJobRoute or CropImageRoute values and passes
 * them to callbacks supplied by the caller, so it never uses a NavController itself. A template
 * can go to the crop screen and then to a job, and jobs lead on to a preview. The helpers build a
 * CustomToVideoRoute with a tab index and fields for that tab. Routes that carry a
 * VideoTemplateBean need a typeMap entry from CustomNavType so the value can be put into and read
 * from the route.
 */
package video

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.navOptions
import androidx.navigation.toRoute
import app.mivora.FaceSwapViewModel
import app.avatar2.AiAvatarViewModel
import app.avatar2.CropImageScreen
import app.avatar2.CustomToVideoScreen
import app.avatar2.TemplateToVideoScreen
import app.avatar2.VideoPreviewScreen
import app.avatar2.VideoSourceViewModel
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.repository.AIJobType
import com.fennovia.func.nav.CropImageRoute
import com.fennovia.func.nav.CustomNavType
import com.fennovia.func.nav.CustomToVideoRoute
import com.fennovia.func.nav.TemplateToVideoRoute
import com.fennovia.func.nav.VideoJobRoute
import com.fennovia.func.nav.VideoPreviewRoute
import com.fennovia.func.ui.job.VideoJobScreen
import kotlin.reflect.typeOf

/**
 * Builds the graph from navigation callbacks only. Every destination gets its moves from these
 * parameters, so the caller decides how each route is pushed or popped.
 */
fun NavGraphBuilder.mivoViaGraph(
    navUp: () -> Unit,
    onNavigateToNotification: () -> Unit,
    onBackClicked: () -> Unit,
    customToVideo: (String, String) -> Unit,
    customToVideoSecond: (String) -> Unit,
    navigateToProduct: (String?, String) -> Unit,
    navVideoJob: (VideoJobRoute) -> Unit,
    navToTextToVideo: (VideoJobRoute) -> Unit,
    navPreview: (VideoPreviewRoute) -> Unit,
    navToCropImage: (CropImageRoute) -> Unit,
) {
    // These are only new names for the same function references, so calling onBack runs navUp.
    // Template job creation uses navVideoJob, while the crop screen's continue action goes through
    // the navToTextToVideo parameter.
    val onBack = navUp
    val onLibrary = onNavigateToNotification
    val onFeedBack = onBackClicked
    val onProduct = navigateToProduct
    val onVideoCreate = navVideoJob
    val onCropVideoCreate = navToTextToVideo
    val onCropImage = navToCropImage
    // Custom to Video
    composable<CustomToVideoRoute> { entry ->
        val route = entry.toRoute<CustomToVideoRoute>()
        // Each ViewModel is keyed by the history id from the route. Opening the destination with
        // another id gives a separate instance instead of one still holding the earlier record's
        // state.
        val videoExtViewModel =
            hiltViewModel<VideoSourceViewModel>(key = route.videExtensionHistoryId)
        val avatarViewModel =
            hiltViewModel<AiAvatarViewModel>(key = route.aiAvatarHistoryId)
        val faceSwapViewModel =
            hiltViewModel<FaceSwapViewModel>(key = route.swapFaceHistoryId)
        // The eight positional arguments come straight from the route. Each action lambda builds a
        // VideoJobRoute with a job type and a source tag. Text-to-video and image-to-video both
        // use VideoPrompt, so only the source and the fields set (for example imageUri1 and
        // customDuration) tell them apart. MivoRa and AI-effect jobs differ only in source.
        // onProduct always passes null as its first argument.
        CustomToVideoScreen(
            route.imageToVideoImageUrl,
            route.imageToVideoPrompt,
            route.imageToVideoDuration,
            route.textToVideoPrompt,
            route.textToVideoRatio,
            route.textToVideoStyle,
            route.videExtensionPrompt,
            route.videExtensionDuration,
            aiAvatarViewModel = avatarViewModel,
            faceSwapViewModel = faceSwapViewModel,
            videoSourceViewModel = videoExtViewModel,
            initialPage = route.selectTab,
            onBack = onBack,
            onProduct = { type: String ->
                onProduct(null, type)
            },
            textToVideo = { style, prompt, ratio ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.VideoPrompt,
                        customPrompt = prompt,
                        customStyle = style,
                        customRatio = ratio,
                        source = "TextToVideo"
                    )
                )
            },
            imageToVideo = { prompt, imagePath, duration ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.VideoPrompt,
                        imageUri1 = imagePath,
                        customPrompt = prompt,
                        customDuration = duration,
                        source = "ImageToVideo"
                    )
                )
            },
            mivoRaToVideo = { uri, sp, template ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.VideoTemplate,
                        imageUri1 = uri,
                        imageUri2 = sp,
                        videoTemplate = template,
                        source = "MivoRa"
                    )
                )
            },
            lipSyncToVideo = { uri, audioUri, audioDuration, audioText, ttsId, prompt ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.AIAvatar,
                        imageUri1 = uri,
                        customPrompt = prompt,
                        audioUri = audioUri,
                        audioDuration = audioDuration,
                        audioText = audioText,
                        ttsId = ttsId,
                        source = "AIAvatar"
                    )
                )
            },
            aiEffectToVideo = { uri, sp, template ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.VideoTemplate,
                        imageUri1 = uri,
                        imageUri2 = sp,
                        videoTemplate = template,
                        source = "AIEffects"
                    )
                )
            },
            videoExtension = { uri, historyId, prompt, duration, quality ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.VideoExtension,
                        imageUri1 = uri,
                        customVideoHistoryId = historyId,
                        customResolution = quality,
                        customDuration = duration,
                        customPrompt = prompt,
                        source = "ExtendVideo"
                    )
                )
            },
            faceSwap = { uri, video, face ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.FaceSwap,
                        imageUri1 = uri,
                        videoUri = video,
                        imageUri2 = face,
                        source = "FaceSwap"
                    )
                )
            }
        )
    }

    // Template to Video
    composable<TemplateToVideoRoute>(
        typeMap = mapOf(
            typeOf<VideoTemplateBean>() to CustomNavType.videoTemplateBeanType,
            typeOf<List<VideoTemplateBean>>() to CustomNavType.videoTemplateBeanListType
        )
    ) {
        // onProduct is passed through unchanged, so the screen supplies both product arguments.
        // Creating a job tags it "Home". Uploading an image skips job creation and goes to the
        // crop route with the template and the chosen uri.
        TemplateToVideoScreen(
            onBack = onBack,
            onProductList = onProduct,
            onFeedback = onFeedBack,
            onVideoCreate = { template, uri, secondUri ->
                onVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.VideoTemplate,
                        videoTemplate = template,
                        imageUri1 = uri,
                        imageUri2 = secondUri,
                        source = "Home"
                    )
                )
            },
            onUploadImage = { template, uri ->
                onCropImage(
                    CropImageRoute(
                        videoTemplate = template,
                        imageUri = uri
                    )
                )

            },
        )
    }

    // Crop Image
    composable<CropImageRoute>(
        typeMap = mapOf(typeOf<VideoTemplateBean>() to CustomNavType.videoTemplateBeanType)
    ) {
        // Continuing creates a VideoTemplate job with one image and no second uri, tagged "Crop".
        // It is sent through onCropVideoCreate instead of onVideoCreate.
        CropImageScreen(
            onBack = onBack,
            onContinue = { videoTemplate, uri ->
                onCropVideoCreate(
                    VideoJobRoute(
                        videoJobType = AIJobType.VideoTemplate,
                        videoTemplate = videoTemplate,
                        imageUri1 = uri,
                        source = "Crop"
                    )
                )
            },
        )
    }

    // Video Job
    composable<VideoJobRoute>(
        typeMap = mapOf(typeOf<VideoTemplateBean?>() to CustomNavType.videoTemplateBeanType)
    ) { entry ->
        val route = entry.toRoute<VideoJobRoute>()
        // The route is decoded only to read the template. Its typeMap key is the nullable bean
        // type because videoTemplate may be null, and then onProduct receives null instead of
        // largeVideoUrl.
        VideoJobScreen(
            onBack = onBack,
            onLibrary = onLibrary,
            onVideoPreview = navPreview,
            onProduct = { onProduct(route.videoTemplate?.largeVideoUrl, it) },
        )
    }

    // Video Preview 화면
    composable<VideoPreviewRoute> {
        // Deleting reuses onBack, so it just leaves the preview. The two custom-to-video actions
        // go to the caller's customToVideo and customToVideoSecond callbacks unchanged.
        VideoPreviewScreen(
            onBack = onBack,
            onFeedBack = onFeedBack,
            onDelete = onBack,
            onVideoExt = customToVideo,
            onImageToVideo = customToVideoSecond,
        )
    }
}

/**
 * Custom to Video on tab 1 (AI effects)
 */
fun NavController.navToAIEffectToVideo() {
    // Only selectTab is set. Every other CustomToVideoRoute field keeps its default, so no values
    // carry over to the AI effects tab.
    navigate(
        CustomToVideoRoute(selectTab = 1),
        navOptions {
            // Popping CustomToVideoRoute inclusively removes the current custom-to-video entry
            // before the new one is pushed. Because the entry is replaced and not stacked, back
            // leaves the screen in one step.
            popUpTo<CustomToVideoRoute> { inclusive = true }
            // Stops a second copy being added when the same destination is already on top.
            launchSingleTop = true
        }
    )
}

/**
 * Custom to Video on tab 4 (text to video) with text-to-video values
 */
fun NavController.navToTextToVideo(
    prompt: String? = null,
    ratio: String? = null,
    style: String? = null,
) {
    // This is the same replace-in-place navigation as tab 1, opening tab 4.
    navigate(
        CustomToVideoRoute(selectTab = 4, textToVideoPrompt = prompt, textToVideoRatio = ratio, textToVideoStyle = style),
        navOptions {
            // Because the old entry is popped, a new prompt, ratio or style replaces any
            // text-to-video values held by the previous route. Null arguments leave those fields
            // at their defaults.
            popUpTo<CustomToVideoRoute> { inclusive = true }
            // Same single-top rule as the other helpers.
            launchSingleTop = true
        }
    )
}

/**
 * Custom to Video on tab 3 (AI avatar) with avatar values
 */
fun NavController.navToLipSyncToVideo(
    imageId: String? = null,
    videoId: String? = null,
    voiceId: String? = null,
    prompt: String? = null,
    imageUrl: String? = null,
    ttsText: String? = null,
    navOptions: NavOptions = navOptions {
        // By default the preview screen is dropped from the back stack, so back from tab 3 skips
        // it. Callers may pass other options.
        popUpTo<VideoPreviewRoute> { inclusive = true }
        // Together with the preview pop, this keeps tab 3 as a single entry on top when it is
        // reached from the preview.
        launchSingleTop = true
    }
) {
    // Only the avatar fields and tab 3 are set, and every other route field keeps its default.
    // imageId is the history record and videoId its audio.
    navigate(
        CustomToVideoRoute(
            selectTab = 3,
            aiAvatarInitTTSId = voiceId,
            aiAvatarInitImage = imageUrl,
            aiAvatarInitPrompt = prompt,
            aiAvatarHistoryId = imageId,
            aiAvatarInitMp3 = videoId,
            aiAvatarInitTTSText = ttsText,
        ),
        navOptions,
    )
}

/**
 * Does nothing.
 */
fun NavController.navigateToCustomVideoNoOp(
    first: String?,
    second: String?,
    third: String?,
    fourth: String?,
) {
}

/**
 * Custom to Video on tab 0 with history IDs
 */
fun NavController.navToFaceSwap(
    videExtensionHistoryId: String? = null,
    aiAvatarHistoryId: String? = null,
    swapFaceHistoryId: String? = null,
    navOptions: NavOptions = navOptions {
        // The three history ids become the keys of the face-swap, avatar and video-source
        // ViewModels in the graph. Opening tab 0 this way ties each ViewModel to its record.
        popUpTo<CustomToVideoRoute> { inclusive = true }
        // Same single-top rule as the other helpers.
        launchSingleTop = true
    }
) {
    // Only the history ids and tab 0 are set, so the prompt, image and duration fields stay at
    // their defaults.
    navigate(
        CustomToVideoRoute(
            selectTab = 0,
            swapFaceHistoryId = swapFaceHistoryId,
            videExtensionHistoryId = videExtensionHistoryId,
            aiAvatarHistoryId = aiAvatarHistoryId,
        ),
        navOptions
    )
}

/**
 * Custom to Video on tab 2 (extend video) with video extension values; videoId is the history
 * record of the video.
 */
fun NavController.navToExtendVideo(
    videoId: String? = null,
    videoUrl: String? = null,
    prompt: String? = null,
    duration: String? = null,
    navOptions: NavOptions = navOptions {
        // videoId also becomes the key of VideoSourceViewModel in the graph, so extending another
        // video gets its own ViewModel.
        popUpTo<CustomToVideoRoute> { inclusive = true }
        // Same single-top rule as the other helpers.
        launchSingleTop = true
    }
) {
    // Tab 2 receives only the video-extension fields, and the route drops any earlier values
    // because the previous entry is popped.
    navigate(
        CustomToVideoRoute(
            selectTab = 2,
            videExtensionVideoUrl = videoUrl,
            videExtensionPrompt = prompt,
            videExtensionDuration = duration,
            videExtensionHistoryId = videoId,
        ),
        navOptions
    )
}

/**
 * Custom to Video on tab 0 (image to video) with image-to-video values
 */
fun NavController.navToImageToVideo(
    imageUrl: String? = null,
    prompt: String? = null,
    duration: String? = null,
    navOptions: NavOptions = navOptions {
        // Pops the earlier custom-to-video entry so the new image, prompt and duration are not
        // mixed with values from another tab.
        popUpTo<CustomToVideoRoute> { inclusive = true }
        // Same single-top rule as the other helpers.
        launchSingleTop = true
    }
) {
    // Tab 0 receives only the image-to-video fields, which the screen reads as its first three
    // positional arguments.
    navigate(
        CustomToVideoRoute(
            selectTab = 0,
            imageToVideoImageUrl = imageUrl,
            imageToVideoPrompt = prompt,
            imageToVideoDuration = duration,
        ),
        navOptions
    )
}
