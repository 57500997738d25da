/*
 * Builds the AI avatar tab and the audio flow behind it. A clip comes either from a recording or
 * from the picker, passes through a trimmer and ends up as audio info on the avatar view model.
 * The form values live in the view model's flows. Dialog visibility and the pending recording are
 * remembered states, shared between the dialogs and the suspending trim helper. A recorded file is
 * deleted when trimming fails, or when the trimmer is dismissed while no upload runs, and its
 * reference is cleared however trimming ends.
 */
package app.mivora

import androidx.compose.runtime.MutableState
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.audio.AudioPickResult
import app.audio.AudioRecordingDialog
import app.audio.AudioRecordingViewModel
import app.audio.AudioTrimmerDialog
import app.audio.MicrophonePermissionDialog
import app.audio.PermissionResult
import app.audio.openAppSettings
import app.audio.rememberAudioPickerLauncher
import app.audio.rememberMicrophonePermissionLauncher
import app.avatar2.UiState
import app.components.ImageUriSelect
import app.components.VoiceSelectionDialog
import app.components.promptTextField
import app.res.ids.StringIds
import app.ui.components.primaryGradientButton
import app.ui.components.rememberMultiImageSelectLauncher
import kotlinx.coroutines.launch
import app.util.ListFactory
import app.audio.AudioTrimViewModel
import app.avatar2.AiAvatarViewModel
import logging.LogUtils as AppLog
import java.io.File

/**
 * Trims the clip loaded into the trimmer and stores the result on the avatar view model. A failed
 * result or a thrown exception is only logged. In those cases the recorded file is deleted, but
 * only when recordingPending is true, so a picked clip is never touched. The finally block resets
 * the flags on every path, so later dismissals and recordings start from a clean state.
 */
private suspend fun trimAudioContinuation(
        audioTrimViewModel: AudioTrimViewModel,
        avatarViewModel: AiAvatarViewModel,
        uploadActive: MutableState<Boolean>,
        recordingPending: MutableState<Boolean>,
        audioFile: MutableState<File?>,
        recordingActive: MutableState<Boolean>,
    ) {
        try {
            // Set before the call so the trimmer shows its processing state and the dismiss
            // handler leaves the file in place while trimming runs.
            uploadActive.value = true
            val trimResult = audioTrimViewModel.trimAudio()
            // Cleared as soon as the call returns. The finally block repeats this for the
            // exception path.
            uploadActive.value = false
            // A success that holds null is ignored and leaves the current audio info unchanged.
            if (trimResult.isSuccess) {
                trimResult.getOrNull()?.let { info ->
                    avatarViewModel.setAudioInfo(info)
                }
            } else {
                AppLog.e("Failed to trim audio: ${trimResult.exceptionOrNull()?.message}")
                // Only a file this screen recorded is deleted. Picked clips never set
                // recordingPending.
                if (recordingPending.value) {
                    audioFile.value?.delete()
                }
            }
        } catch (e: Exception) {
            AppLog.e("Failed to process audio: ${e.message}")
            if (recordingPending.value) {
                audioFile.value?.delete()
            }
        } finally {
            // Runs on success, failure and cancellation alike.
            uploadActive.value = false
            recordingActive.value = false
            // The reference is dropped even on success, where the file is kept on disk, so the
            // next recording starts with an empty slot.
            if (recordingPending.value) {
                audioFile.value = null
                recordingPending.value = false
            }
        }
    }

/**
 * The AI avatar (lip-sync) tab: an image, then either a voice with its text or an own clip,
 * recorded or picked and then trimmed, and a prompt. A balance under the cost sends the user to
 * the product page instead of creating the job.
 */
@Composable
fun AIAvatarPage(
    balance: Long,
    aiAvatarViewModel: AiAvatarViewModel,
    onProduct: (String) -> Unit,
    aiAvatarToVideo: (String, String?, Int?, String?, String?, String?) -> Unit,
) {
    // Needed to open the app settings from the permission dialog.
    val context = LocalContext.current
    // Tied to the composition, so a trim launched from it is cancelled if the page leaves
    // composition.
    val scope = rememberCoroutineScope()
    val image by aiAvatarViewModel.imageFlow.collectAsState()
    val prompt by aiAvatarViewModel.promptFlow.collectAsState()
    val ttsText by aiAvatarViewModel.ttsTextFlow.collectAsState()
    val voice by aiAvatarViewModel.voiceFlow.collectAsState()
    val audioInfo by aiAvatarViewModel.audioInfoFlow.collectAsState()
    val voiceList by aiAvatarViewModel.listFlow.collectAsState()
    val ready by aiAvatarViewModel.readyFlow.collectAsState()

    val recordingViewModel: AudioRecordingViewModel = hiltViewModel()
    val audioTrimViewModel: AudioTrimViewModel = hiltViewModel()
    val showVoices = remember { mutableStateOf(false) }
    val recordingActive = remember { mutableStateOf(false) }
    val trimVisible = remember { mutableStateOf(false) }
    val uploadActive = remember { mutableStateOf(false) }
    // True from a finished recording until its trim ends or the trimmer is dismissed. It marks
    // audioFile as a file this screen must clean up.
    val recordingPending = remember { mutableStateOf(false) }
    // The recorded file. It stays null for picked clips and after cleanup.
    val audioFile = remember { mutableStateOf<File?>(null) }
    // A non-null value shows the permission dialog, and PERMANENTLY_DENIED switches it to the
    // settings variant.
    val permissionDialog = remember { mutableStateOf<PermissionResult?>(null) }

    // A null uri leaves the current image as it is.
    val imagePicker = rememberMultiImageSelectLauncher { uri ->
        uri?.let { aiAvatarViewModel.setImage(it.toString()) }
    }
    // Picked clips go straight to the trimmer without setting recordingPending, so their source is
    // never deleted.
    val audioPicker = rememberAudioPickerLauncher { result ->
        if (result is AudioPickResult.Success) {
            audioTrimViewModel.loadAudio(result.audioInfo.uri())
            trimVisible.value = true
        }
    }
    // A grant opens the recorder. Any other result is kept to drive the permission dialog.
    val requestMicrophone = rememberMicrophonePermissionLauncher { result ->
        if (result == PermissionResult.GRANTED) recordingActive.value = true else permissionDialog.value = result
    }

    // imePadding lifts the column above the keyboard so the text fields and the button stay
    // reachable.
    Column(
        modifier = Modifier
            .padding(top = 24.dp)
            .fillMaxHeight()
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the list the height the button leaves, so the button stays at the
        // bottom while the list scrolls.
        LazyColumn(
            contentPadding = PaddingValues(bottom = 12.dp),
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                ImageUriSelect(
                    imageUri = image,
                    onImageSelect = { imagePicker(ListFactory.create()) },
                    onImageClear = { aiAvatarViewModel.setImage(null) }
                )
            }
            item {
                // A chosen clip replaces the voice and its text.
                if (audioInfo == null) {
                    // Falls back to the selection title until a voice is chosen.
                    Text(
                        text = voice?.voiceName ?: stringResource(StringIds.voice_selection_title),
                        modifier = Modifier.padding(horizontal = 16.dp).clickable { showVoices.value = true }
                    )
                    promptTextField(
                        promptTL = stringResource(StringIds.voice_item_label),
                        selectSlide = false,
                        prompt = ttsText,
                        promptChange = aiAvatarViewModel::setTtsText
                    )
                } else {
                    Text(
                        text = audioInfo?.fileName.orEmpty(),
                        modifier = Modifier.padding(horizontal = 16.dp).clickable(onClick = ClearAudioReference(aiAvatarViewModel))
                    )
                }
            }
            item {
                Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Recording never opens directly. The recorder is shown only from the
                    // permission grant callback.
                    Text(text = stringResource(StringIds.tap_to_record), modifier = Modifier.clickable { requestMicrophone() })
                    Text(text = stringResource(StringIds.audioTrimmerTitle), modifier = Modifier.clickable { audioPicker() })
                }
            }
            item {
                promptTextField(
                    promptTL = stringResource(StringIds.prompt_text_label),
                    selectSlide = false,
                    prompt = prompt,
                    promptChange = UpdatePromptReference(aiAvatarViewModel)
                )
            }
        }
        primaryGradientButton(
            text = stringResource(StringIds.generate),
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .fillMaxWidth()
                .height(54.dp),
            enabled = ready
        ) {
            // Without an image the tap does nothing, even when ready is true.
            val imageUri = image ?: return@primaryGradientButton
            // For example, a balance of 19 goes to the product page with the tag AIAvatar, while
            // 20 or more starts the job.
            if (balance < AI_AVATAR_POINTS) {
                onProduct("AIAvatar")
            } else {
                // The arguments are image, clip uri, clip length in seconds, text, voice id and
                // prompt. With a clip, the text and voice are sent as null. Without one, the clip
                // uri and length are null, so at most one audio source is sent.
                aiAvatarToVideo(
                    imageUri,
                    audioInfo?.uri,
                    audioInfo?.durationSec(),
                    ttsText.takeIf { audioInfo == null },
                    voice?.soundId.takeIf { audioInfo == null },
                    prompt
                )
            }
        }
    }

    // Any state other than Success shows an empty voice list.
    VoiceSelectionDialog(
        isVisible = showVoices.value,
        voiceList = (voiceList as? UiState.Success)?.list.orEmpty(),
        selectedVoice = voice,
        onVoiceSelected = {
            aiAvatarViewModel.setVoice(it)
            showVoices.value = false
        },
        onDismiss = { showVoices.value = false }
    )
    // The file is marked pending before it is loaded, so both a dismissal and a failed trim know
    // to delete it.
    AudioRecordingDialog(
        show = recordingActive.value,
        viewModel = recordingViewModel,
        onDismiss = { recordingActive.value = false },
        onRecordingComplete = { file ->
            recordingActive.value = false
            recordingPending.value = true
            audioFile.value = file
            audioTrimViewModel.loadAudio(Uri.fromFile(file))
            trimVisible.value = true
        }
    )
    AudioTrimmerDialog(
        visible = trimVisible.value,
        isProcessing = uploadActive.value,
        viewModel = audioTrimViewModel,
        onDismiss = {
            trimVisible.value = false
            if (recordingPending.value && !uploadActive.value) {
                audioFile.value?.delete()
                audioFile.value = null
                recordingPending.value = false
            }
        },
        onConfirm = {
            scope.launch {
                trimAudioContinuation(audioTrimViewModel, aiAvatarViewModel, uploadActive, recordingPending, audioFile, recordingActive)
                trimVisible.value = false
            }
        }
    )
    // Each action clears permissionDialog first, which hides the dialog before settings open or
    // the request repeats.
    MicrophonePermissionDialog(
        visible = permissionDialog.value != null,
        isPermanentlyDenied = permissionDialog.value == PermissionResult.PERMANENTLY_DENIED,
        onOpenSettings = {
            permissionDialog.value = null
            openAppSettings(context)
        },
        onAgain = {
            permissionDialog.value = null
            requestMicrophone()
        },
        onDismiss = { permissionDialog.value = null }
    )
}

/** Points an AI avatar job costs, as the other creation tools. */
private const val AI_AVATAR_POINTS = 20
