/*
 * Builds an image-to-video screen that collects a prompt, a duration and either one picked image
 * URI or two bitmaps held by the view model. Pressing generate prices the request by duration and
 * checks it against the balance. It then does one of three things: opens the product screen, calls
 * onImageVideo with the single URI, or asks the view model to merge and upload both bitmaps. In
 * the two-image case the uploaded URI comes back later through vm.events, and the collector at the
 * end forwards it to onImageVideo.
 */
package app.mivora

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.avatar2.ImageUploadViewModel
import app.avatar2.SaveResult
import app.components.customImageSelect
import app.components.durationSelect
import app.components.promptTextField
import app.res.ids.StringIds
import app.ui.components.ToastUtils
import app.ui.components.primaryGradientButton
import app.ui.components.rememberImagePickLauncher
import app.ui.components.rememberMultiImageSelectLauncher
import app.analytics.AnalyticsTracker
import kotlinx.coroutines.flow.collectLatest
import app.util.ListFactory

/**
 * The initial values seed the saveable state only on first composition, and later changes to these
 * parameters are not picked up.
 */
@Composable
fun ImageToVideoPage(
    balance: Long,
    initialImageUri: String?,
    initialPrompt: String?,
    initialDuration: String?,
    vm: ImageUploadViewModel,
    onProduct: (String) -> Unit,
    onImageVideo: (prompt: String, url: String, duration: Int) -> Unit,
) {

    val imageUri = rememberSaveable {
        mutableStateOf(initialImageUri)
    }
    val duration = rememberSaveable {
        // A missing or non-numeric duration falls back to 5, so "10" gives 10 while null or "abc"
        // gives 5.
        mutableIntStateOf(initialDuration?.toIntOrNull() ?: 5)
    }
    // Only this flag and the single URI are saved here; the two-image bitmaps live in
    // vm.firstImage and vm.secondImage.
    val isSingleImage = rememberSaveable {
        mutableStateOf(true)
    }
    val prompt = rememberSaveable {
        mutableStateOf(initialPrompt ?: "")
    }
    val scope = rememberCoroutineScope()

    // A null pick result is ignored, so cancelling the picker keeps the previously chosen URI.
    val singleImagePicker = rememberMultiImageSelectLauncher {
        it?.let {
            imageUri.value = it.toString()
        }
    }

    // Each launcher hands the picked image to updateBitmap on its own view-model slot, running in
    // this composition's scope.
    val launcher1 = rememberImagePickLauncher(scope, vm.firstImage::updateBitmap)
    val launcher2 = rememberImagePickLauncher(scope, vm.secondImage::updateBitmap)
    Column(
        modifier = Modifier
            .padding(top = 24.dp)
            .fillMaxHeight()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // weight(1f) gives the list the leftover height, which keeps the generate button pinned
        // below it.
        LazyColumn(
            contentPadding = PaddingValues(bottom = 12.dp),
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                // Toggling the mode neither clears the single URI nor the two bitmaps, so
                // switching back restores the earlier choice.
                customImageSelect(
                    singleImage = isSingleImage.value,
                    singleImageUri = imageUri.value,
                    onRemoveSingleClick = {
                        imageUri.value = null
                    },
                    onAddClick = {
                        AnalyticsTracker.trackEvent("Creative", "ITV_AddImage")
                        singleImagePicker(ListFactory.create())
                    },
                    leftImage = vm.firstImage,
                    rightImage = vm.secondImage,
                    onPickLeft = launcher1,
                    onPickRight = launcher2,
                    onIconClick = {
                        isSingleImage.value = !isSingleImage.value
                    }
                )
            }

            item {
                promptTextField(
                    promptTL = stringResource(StringIds.prompt_text_label),
                    selectSlide = false,
                    prompt = prompt.value,
                    promptChange = { prompt.value = it }
                )
            }
            item {
                durationSelect(
                    duration = duration.intValue,
                    onDurationChange = {
                        duration.intValue = it
                    }
                )
            }
        }
        //生成按钮
        primaryGradientButton(
            text = stringResource(StringIds.generate),
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .fillMaxWidth()
                .height(54.dp),
            enabled = if (isSingleImage.value) {
                // Single mode needs a non-blank URI and a non-blank prompt.
                !(imageUri.value.isNullOrBlank() || prompt.value.isBlank())
            } else {
                // Two-image mode needs both view-model bitmaps present and a non-blank prompt.
                if (vm.firstImage.bitmap == null || vm.secondImage.bitmap == null || prompt.value.isBlank()) {
                    false
                } else true
            },

            onClick = {
                AnalyticsTracker.trackEvent("Creative", "ITV_Create")
                AnalyticsTracker.trackEvent("Creative", "ITV_Prompt", prompt.value)
                AnalyticsTracker.trackEvent("Creative", "ITV_Duration", duration.intValue.toString())
                val price: Int = if (duration.intValue > 5) {
                    // Durations above 5 cost 40 and anything else costs 20, so 10 costs 40 and 5
                    // costs 20.
                    40
                } else {
                    20
                }
                if (balance < price) {
                    // With balance 30 and duration 10 the price is 40, so the product screen opens
                    // and no generation starts.
                    onProduct.invoke("ImageToVideo")
                } else {
                    if (isSingleImage.value) {
                        // The let skips the call if the URI became null, even though the enabled
                        // rule normally prevents that.
                        imageUri.value?.let { uri ->
                            onImageVideo(prompt.value, uri, duration.intValue)
                        }
                    } else {
                        // Nothing is forwarded here; the merged upload's result arrives as an
                        // event handled below.
                        vm.mergeAndUpload()
                    }
                }
            }
        )
    }

    // Keyed on Unit, the collector starts once and lives as long as this composable, and
    // collectLatest cancels handling of an older event when a newer one arrives.
    LaunchedEffect(Unit) {
        vm.events.collectLatest { e ->
            when (e) {
                is SaveResult.Success -> {
                    // Prompt and duration are read when the event arrives, so edits made after
                    // pressing generate are what get sent.
                    onImageVideo(prompt.value, e.savedUri, duration.intValue)
                }

                else -> ToastUtils.showToast("Save Bitmap file error")
            }
        }
    }
}
