package app.mivovia.nav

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

fun NavGraphBuilder.addMivoViaGraph(
    onBack: () -> Unit,
    onLibrary: () -> Unit,
    onFeedBack: () -> Unit,
    onHistoryVideoExt: (String?, String) -> Unit,
    onHistoryImageToVideo: (Any) -> Unit,
    onProduct: (String?, String) -> Unit,
    onVideoCreate: (VideoJobRoute) -> Unit,
    onCropVideoCreate: (VideoJobRoute) -> Unit,
    onVideoPreview: (Any) -> Unit,
    onCropImage: (CropImageRoute) -> Unit,
) {
    // Custom to Video
    composable<CustomToVideoRoute> { entry ->
        val route = entry.toRoute<CustomToVideoRoute>()
        // Each ViewModel is keyed by its history id, so two entries with different ids get
        // separate instances, and the same id reuses one. A null id falls back to the default
        // per-class key.
        val videoExtViewModel =
            hiltViewModel<VideoSourceViewModel>(key = route.videExtensionHistoryId)
        val avatarViewModel =
            hiltViewModel<AiAvatarViewModel>(key = route.aiAvatarHistoryId)
        val faceSwapViewModel =
            hiltViewModel<FaceSwapViewModel>(key = route.swapFaceHistoryId)
        // The first eight arguments are positional, so their order must match the screen's
        // parameter order exactly.
        CustomToVideoScreen(
            route.imageToVideoImageUrl,
            route.imageToVideoPrompt,
            route.imageToVideoDuration,
            route.textToVideoPrompt,
            route.textToVideoRatio,
            route.textToVideoStyle,
            route.videExtensionPrompt,
            route.videExtensionDuration,
            avatarViewModel = avatarViewModel,
            faceSwapViewModel = faceSwapViewModel,
            videoExtensionViewModel = videoExtViewModel,
            selectTab = route.selectTab,
            onBack = onBack,
            onProductList = { type: String ->
                onProduct(null, type)
            },
            onTextToVideoToJob = { style, prompt, ratio ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.VideoPrompt,
                        imageToVideoPrompt = prompt,
                        textToVideoStyle = style,
                        textToVideoRatio = ratio,
                        from = "TextToVideo"
                    )
                )
            },
            onImageToVideoToJob = { prompt, imagePath, duration ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.VideoPrompt,
                        imageUri = imagePath,
                        imageToVideoPrompt = prompt,
                        imageToVideoDuration = duration,
                        from = "ImageToVideo"
                    )
                )
            },
            onVideoFilterToJob = { uri, sp, template ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.VideoTemplate,
                        imageUri = uri,
                        videoSize = sp,
                        videoTemplate = template,
                        from = "MivoRa"
                    )
                )
            },
            onAvatarToJob = { uri, voiceId, duration, imageId, videoId, prompt ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.AIAvatar,
                        imageUri = uri,
                        imageToVideoPrompt = prompt,
                        avatarVoiceId = voiceId,
                        avatarDuration = duration,
                        avatarImageId = imageId,
                        avatarVideoId = videoId,
                        from = "AIAvatar"
                    )
                )
            },
            onTemplateToJob = { uri, sp, template ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.VideoTemplate,
                        imageUri = uri,
                        videoSize = sp,
                        videoTemplate = template,
                        from = "AIEffects"
                    )
                )
            },
            onVideExtToJob = { uri, historyId, prompt, duration, name ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.VideoExtension,
                        imageUri = uri,
                        videExtensionHistoryId = historyId,
                        videExtensionName = name,
                        imageToVideoDuration = duration,
                        imageToVideoPrompt = prompt,
                        from = "ExtendVideo"
                    )
                )
            },
            onSwapFaceToJob = { uri, historyId, face ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.FaceSwap,
                        imageUri = uri,
                        videoSize = face,
                        swapFaceHistoryId = historyId,
                        from = "FaceSwap"
                    )
                )
            }
        )
    }

    // Template to Video
    composable<TemplateToVideoRoute>(
        typeMap = mapOf(
            typeOf<VideoTemplateBean>() to CustomNavType.videoTemplateNavType(),
            typeOf<List<VideoTemplateBean>>() to CustomNavType.videoTemplateListNavType()
        )
    ) {
        // TemplateToVideoRoute holds a VideoTemplateBean and a List of them, and both need the
        // custom nav types in its typeMap to be encoded.
        TemplateToVideoScreen(
            onBack = onBack,
            onProductList = onProduct,
            onFeedback = onFeedBack,
            onVideoCreate = { template, uri, toolId, templateId ->
                onVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.VideoTemplate,
                        videoTemplate = template,
                        imageUri = uri,
                        videoSize = toolId,
                        videoTemplateId = templateId,
                        from = "Home"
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
        typeMap = mapOf(typeOf<VideoTemplateBean>() to CustomNavType.videoTemplateNavType())
    ) {
        CropImageScreen(
            onBack = onBack,
            onCreate = { videoTemplate, uri ->
                onCropVideoCreate(
                    VideoJobRoute(
                        jobType = AIJobType.VideoTemplate,
                        videoTemplate = videoTemplate,
                        imageUri = uri,
                        videoSize = null,
                        from = "Crop"
                    )
                )
            },
        )
    }

    // Video Job
    composable<VideoJobRoute>(
        typeMap = mapOf(typeOf<VideoTemplateBean?>() to CustomNavType.videoTemplateNavType())
    ) { entry ->
        val route = entry.toRoute<VideoJobRoute>()
        // The typeMap key for this destination is typeOf<VideoTemplateBean?>() because
        // videoTemplate is nullable here, and the key must match the property's nullability.
        VideoJobScreen(
            onBack = onBack,
            onLibrary = onLibrary,
            onVideoPreview = onVideoPreview,
            onFeedback = { onProduct(route.videoTemplate?.largeVideoUrl, it) },
        )
    }

    // Video Preview 화면
    composable<VideoPreviewRoute> {
        // Home and back share one callback, so leaving the preview always just calls onBack.
        VideoPreviewScreen(
            onBack = onBack,
            onFeedBack = onFeedBack,
            onHome = onBack,
            onHistoryVideoExt = onHistoryVideoExt,
            onHistoryImageToVideo = onHistoryImageToVideo,
        )
    }
}

/**
 * Custom to Video on tab 1
 */
fun NavController.navigateToCustomToVideo() {
    navigate(
        CustomToVideoRoute(selectTab = 1),
        navOptions {
            // Removing any existing CustomToVideoRoute first makes the new entry, with its new
            // selectTab, replace the old one instead of stacking. If none is in the back stack,
            // this pop does nothing.
            popUpTo<CustomToVideoRoute> { inclusive = true }
            // This stops a second copy being pushed when the destination is already on top.
            launchSingleTop = true
        }
    )
}

/**
 * Custom to Video on tab 5
 */
fun NavController.navigateToCustomVideoPreset() {
    // This is the same replace-in-place navigation as tab 1, opening tab 5.
    navigate(
        CustomToVideoRoute(selectTab = 5),
        navOptions {
            popUpTo<CustomToVideoRoute> { inclusive = true }
            launchSingleTop = true
        }
    )
}

/**
 * Custom to Video on tab 2 with avatar values
 */
fun NavController.navigateToCustomVideoWith(
    imageId: String? = null,
    videoId: String? = null,
    voiceId: String? = null,
    prompt: String? = null,
    imageUrl: String? = null,
    navOptions: NavOptions = navOptions {
        // By default the preview screen is dropped from the back stack, so back from tab 2 skips
        // it. Callers may pass other options.
        popUpTo<VideoPreviewRoute> { inclusive = true }
        launchSingleTop = true
    }
) {
    // Only the avatar fields and tab 2 are set, and every other route field keeps its default.
    navigate(
        CustomToVideoRoute(
            selectTab = 2,
            avatarVoiceId = voiceId,
            avatarImageUrl = imageUrl,
            avatarPrompt = prompt,
            avatarImageId = imageId,
            avatarVideoId = videoId,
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
fun NavController.navigateToCustomVideo(
    videExtensionHistoryId: String? = null,
    aiAvatarHistoryId: String? = null,
    swapFaceHistoryId: String? = null,
    navOptions: NavOptions = navOptions {
        // This default keeps a single CustomToVideoRoute entry. Passing other options can leave an
        // older entry with stale ids below it.
        popUpTo<CustomToVideoRoute> { inclusive = true }
        launchSingleTop = true
    }
) {
    // These history ids also key the ViewModels on that screen, so changing an id gives a fresh
    // ViewModel.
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
 * Custom to Video on tab 3 with video extension values
 */
fun NavController.navigateToCustomVideoWithFields(
    videoUrl: String? = null,
    videoName: String? = null,
    videoId: String? = null,
    imageUrl: String? = null,
    prompt: String? = null,
    duration: String? = null,
) {
    // Tab 3 receives only the video-extension fields, and the route drops any earlier values
    // because the previous entry is popped.
    navigate(
        CustomToVideoRoute(
            selectTab = 3,
            videExtensionVideoUrl = videoUrl,
            videExtensionName = videoName,
            videExtensionPrompt = prompt,
            videExtensionImageUrl = imageUrl,
            videExtensionDuration = duration,
            videExtensionVideoId = videoId,
        ),
        navOptions {
            popUpTo<CustomToVideoRoute> { inclusive = true }
            launchSingleTop = true
        }
    )
}

/**
 * Custom to Video on tab 4 with image-to-video values
 */
fun NavController.navigateToCustomVideoWithIds(
    imageUrl: String? = null,
    prompt: String? = null,
    duration: String? = null,
) {
    // Tab 4 receives only the image-to-video fields, which the screen reads as its first three
    // positional arguments.
    navigate(
        CustomToVideoRoute(
            selectTab = 4,
            imageToVideoImageUrl = imageUrl,
            imageToVideoPrompt = prompt,
            imageToVideoDuration = duration,
        ),
        navOptions {
            popUpTo<CustomToVideoRoute> { inclusive = true }
            launchSingleTop = true
        }
    )
}
