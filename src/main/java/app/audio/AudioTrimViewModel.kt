/*
 * Loads an audio file's info and waveform, keeps a selected trim range, previews that range
 * through a player and produces a trimmed file. All screen state lives in one AudioTrimUiState
 * flow that is replaced through copy. loadAudio must run first, because range edits, playback and
 * trimming return early or fail while audioInfo is null. Player progress and completion callbacks
 * write back into the same state, and clearing the view model releases the player and clears the
 * trimmer cache.
 */
package app.audio

import android.app.Application
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.waveform.AudioTrimmer
import app.waveform.WaveformData
import com.fennovia.domain.utils.AudioFileInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AudioTrimViewModel @Inject constructor(
    private val audioTrimmerUseCase: AudioTrimmer,
    application: Application
) : ViewModel() {

    companion object

    /**
     * The player runs in viewModelScope, so its work is cancelled together with the view model.
     */
    private val player = AudioPlayer(application, viewModelScope)

    private val _uiState = MutableStateFlow (AudioTrimUiState())
    val uiState: StateFlow<AudioTrimUiState> = _uiState.asStateFlow()

    init {
        // Progress ticks move positionMs, and reaching the end rewinds the position to the range
        // start and sets Idle.
        player.setOnProgress { updatePosition(it) }
        player.setOnCompletion { resetPlayback() }
    }

    override fun onCleared() {
        super.onCleared()
        player.release()
        // viewModelScope is already cancelled inside onCleared, so cache clearing runs on a
        // separate IO scope that outlives it.
        CoroutineScope(Dispatchers.IO).launch {
            audioTrimmerUseCase.clearCache()
        }
    }
    
    fun loadAudio(uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            val audioInfoResult = audioTrimmerUseCase.readAudioInfo(uri)
            audioInfoResult.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, error = AudioError.LoadFailed(message = "Failed to load audio from URI: ${error.message}")) }
                return@launch
            }
            val audioInfo = audioInfoResult.getOrNull() ?: return@launch

            var audioError: AudioError? = null
            // Out-of-bounds durations only record an error, and loading continues. For example, a
            // 1 500 ms file is still shown with the TooShort error.
            if (audioInfo.durationMs < 1_000) {
                audioError = AudioError.TooShort
            } else if (audioInfo.durationMs > 3_600_000) {
                audioError = AudioError.TooLong
            }

            val waveformResult = audioTrimmerUseCase.loadWaveform(audioInfo)
            waveformResult.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, error = AudioError.LoadFailed(message = "Failed to extract waveform: ${error.message}")) }
                return@launch
            }
            val waveform: WaveformData? = waveformResult.getOrNull()

            val startTime = 0L
            // The initial selection is the first two seconds, or the whole file if it is shorter.
            // A 1 500 ms file gets 0..1500.
            val endTime = audioInfo.durationMs.coerceAtMost(2_000L)

            // default selection start->end
            val trimRange = SelectionRange(start = startTime, end = endTime)
            _uiState.update {
                it.copy(
                    audioInfo = audioInfo,
                    waveform = waveform,
                    trimRange = trimRange,
                    positionMs = startTime,
                    status = RecordingStatus.Idle,
                    isLoading = false,
                    error = audioError
                )
            }
        }
    }

    fun resetPlayback() {
        _uiState.update {
            it.copy(
                positionMs = it.trimRange.start,
                status = RecordingStatus.Idle
            )
        }
    }

    fun updatePosition(positionMs: Long) {
        _uiState.update { it.copy(positionMs = positionMs) }
    }

    /**
     * Pauses the player and sets Starting, so the Stopped check in updateTrimRange no longer
     * matches.
     */
    fun stopPlayback() {
        player.pausePlayback()
        _uiState.update {
            it.copy(
                status = RecordingStatus.Starting
            )
        }
    }

    /**
     * Plays only the selected range from its start, then sets Stopped, which updateTrimRange reads
     * as playback in progress. Errors thrown by the player become a StatusError status instead of
     * propagating.
     */
    fun startPlayback() {
        val currentState = _uiState.value
        val audioInfo = currentState.audioInfo ?: return
        val selection = currentState.trimRange

        try {
            player.play(audioUri = audioInfo.uri(), startMs = selection.start, endMs = selection.end)
            player.resumePlayback()

            _uiState.update {
                it.copy(
                    positionMs = selection.start,
                    status = RecordingStatus.Stopped
                )
            }
        } catch (e: Exception) {
            _uiState.update {
                it.copy(status = RecordingStatus.StatusError(e.message ?: "Playback error"))
            }
        }
    }

    suspend fun trimAudio(): Result<AudioFileInfo> {
        val currentState = _uiState.value
        val audioInfo = currentState.audioInfo
        val selection = currentState.trimRange

        if (audioInfo == null) {
            return Result.failure(Exception("No audio file loaded"))
        }

        // A selection that covers the whole file returns the loaded file unchanged, and no
        // trimming is done.
        if (selection.start == 0L && selection.end == audioInfo.durationMs) {
            return Result.success(audioInfo)
        } else {
            return audioTrimmerUseCase.trimAudio(
                inputUri = audioInfo.uri(),
                selectStart = selection.start,
                selectEnd = selection.end
            )
        }
    }

    /**
     * Clamps the range to the file, then enforces a 2 s minimum and a 5 min maximum length,
     * shifting the start back when extending the end would pass the file end.
     */
    fun updateTrimRange(startMs: Long, endMs: Long) {
        val currentState = _uiState.value
        val audioInfo = currentState.audioInfo ?: return

        val minDurationMs = 2_000L
        val maxDurationMs = 300_000L

        var validStartMs = startMs.coerceIn(0, audioInfo.durationMs)
        var validEndMs = endMs.coerceIn(0, audioInfo.durationMs)

        var currentDuration = validEndMs - validStartMs
        // For a 10 000 ms file with 9 500..9 800, the end becomes 11 500, which is past the file
        // end. The result is 8 000..10 000.
        if (currentDuration < minDurationMs) {
            validEndMs = validStartMs + minDurationMs
            if (validEndMs > audioInfo.durationMs) {
                validEndMs = audioInfo.durationMs
                validStartMs = (validEndMs - minDurationMs).coerceAtLeast(0)
            }
            currentDuration = validEndMs - validStartMs
        }

        // Only files shorter than two seconds reach this point, and the selection becomes the
        // whole file.
        if (currentDuration < minDurationMs) {
            validStartMs = 0
            validEndMs = audioInfo.durationMs
            currentDuration = validEndMs
        }

        // For a 600 000 ms file with 0..400 000, the end is cut to 300 000.
        if (currentDuration > maxDurationMs) {
            validEndMs = validStartMs + maxDurationMs
            if (validEndMs > audioInfo.durationMs) {
                validEndMs = audioInfo.durationMs
                validStartMs = (validEndMs - maxDurationMs).coerceAtLeast(0)
            }
        }

        val finalSelection = SelectionRange(start = validStartMs, end = validEndMs)

        // Playback is paused before the range changes, so the player never keeps playing bounds
        // that are out of date.
        if (currentState.status is RecordingStatus.Stopped) {
            stopPlayback()
        }

        _uiState.update {
            it.copy(
                trimRange = finalSelection,
                positionMs = finalSelection.start
            )
        }
    }
}
