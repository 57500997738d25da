package app.mivora

import androidx.compose.runtime.MutableState
import app.audio.AudioTrimViewModel
import app.avatar2.AiAvatarViewModel
import logging.LogUtils as AppLog
import java.io.File

private suspend fun trimAudioContinuation(
        audioTrimViewModel: AudioTrimViewModel,
        avatarViewModel: AiAvatarViewModel,
        uploadActive: MutableState<Boolean>,
        recordingPending: MutableState<Boolean>,
        audioFile: MutableState<File?>,
        recordingActive: MutableState<Boolean>,
    ) {
        try {
            // Raised for the whole trim and cleared on success here; the finally block clears it
            // again when trimAudio throws.
            uploadActive.value = true
            val trimResult = audioTrimViewModel.trimAudio()
            uploadActive.value = false
            if (trimResult.isSuccess) {
                trimResult.getOrNull()?.let { info ->
                    avatarViewModel.setAudioInfo(info)
                }
            } else {
                AppLog.e("Failed to trim audio: ${trimResult.exceptionOrNull()?.message}")
                // The file is deleted only while recordingPending is set; otherwise it stays on
                // disk.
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
            uploadActive.value = false
            recordingActive.value = false
            // recordingPending is reset only after the delete checks above have read it, so this
            // must stay last.
            if (recordingPending.value) {
                audioFile.value = null
                recordingPending.value = false
            }
        }
    }
