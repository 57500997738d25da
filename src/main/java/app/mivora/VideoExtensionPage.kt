/*
 * Builds a video extension screen where the user picks a video, types a prompt and chooses a
 * duration, then presses a create button. The prompt and duration live in saveable local state,
 * while the video URI, quality and history id are read from the view model. On press, the user's
 * level is compared with the points the chosen quality and duration need: too low routes to the
 * product callback, otherwise everything is passed to the extension callback.
 */
package app.mivora

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.analytics.AnalyticsTracker
import app.avatar2.VideoSourceViewModel
import app.components.durationSelect
import app.components.promptTextField
import app.components.rememberDerivedNeedPointStateOf as rememberNeedPointState
import app.components.videoUriSelect
import app.res.ids.StringIds
import app.ui.components.primaryGradientButton

@Composable
fun VideoExtensionPage(
    userLevelForDuration: Long,
    defaultPrompt: String?,
    defaultDuration: String?,
    vm: VideoSourceViewModel,
    onDialogShow: () -> Unit,
    onProduct: (String) -> Unit,
    onVideoExtension: (String?, String?, String, Int, String?) -> Unit
) {
    val durationState = rememberSaveable {
        // A missing or non-numeric default falls back to 5, so "10" gives 10 and "abc" gives 5.
        // The initializer runs only on first composition, so a later change to defaultDuration is
        // not picked up.
        val d = defaultDuration?.toIntOrNull() ?: 5
        mutableStateOf(d)
    }
    val promptState = rememberSaveable {
        mutableStateOf(defaultPrompt ?: "")
    }

    // 根据画质和时长获取所需点数
    val limit by rememberNeedPointState(vm.qualityState.value, durationState.value)
    // Keyed on both the prompt and the video URI so the derived flag is rebuilt when either
    // changes. A prompt of only spaces still counts as non-empty.
    val isEnable = remember(promptState.value, vm.videoUriState.value) {
        derivedStateOf {
            promptState.value.isNotEmpty() && vm.videoUriState.value != null
        }
    }

    // imePadding lifts the whole column, including the button, above the soft keyboard.
    Column(
        modifier = Modifier
            .padding(top = 24.dp)
            .fillMaxSize()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the list all the height the button does not use, which keeps the button
        // pinned at the bottom.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                // Reset clears the view model's video, which in turn disables the create button.
                videoUriSelect(vm.videoUriState.value, onClick = {
                    AnalyticsTracker.logEvent("Creative", "EV_AddVideo")
                    onDialogShow.invoke()
                }, onReset = {
                    vm.loadLocalVideo(null, null)
                })
            }
            item {
                promptTextField(
                    promptTL = stringResource(StringIds.promptTip),
                    selectSlide = false,
                    prompt = promptState.value,
                    promptChange = { promptState.value = it })
            }
            item {
                durationSelect(duration = durationState.value, onDurationChange = {
                    durationState.value = it
                })
            }

        }
        primaryGradientButton(
            stringResource(StringIds.createButton),
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .fillMaxWidth()
                .height(54.dp),
            enabled = isEnable.value
        ) {
            // 发起任务
            AnalyticsTracker.logEvent("Creative", "EV_Prompt", promptState.value)
            // These events are logged before the level check, so they are recorded even when the
            // user is sent to the product screen.
            AnalyticsTracker.logEvent("Creative", "EV_Duration", durationState.value.toString())
            AnalyticsTracker.logEvent("Creative", "EV_Create")
            // Strictly less than: a level of 4 with a limit of 5 goes to the product screen, while
            // a level of 5 proceeds.
            if (userLevelForDuration < limit) {
                onProduct.invoke("VideoExt")
            } else {
                // If the URI is null at click time, the handler returns without calling either
                // callback.
                val videoUrl = vm.videoUriState.value ?: return@primaryGradientButton
                onVideoExtension.invoke(
                    videoUrl,
                    vm.historyId.value,
                    promptState.value,
                    durationState.value,
                    vm.qualityState.value
                )
            }
        }
    }
}
