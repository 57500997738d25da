package app.audio

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import android.app.Application
import android.media.MediaRecorder
import android.os.Build
import android.os.StatFs
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * ViewModel for managing audio recording with MediaRecorder.
 * 
 * The recorder follows the MediaRecorder lifecycle:
 * 1. Construct MediaRecorder
 * 2. Set sources and formats
 * 3. Call prepare() - recorder enters "Prepared" state
 * 4. Call start() - begins actual recording, enters "Recording" state
 * 5. Call stop() - stops recording
 * 6. Call release() - releases resources
 */
@HiltViewModel
class AudioRecordingViewModel @Inject constructor(
    private val application: Application
) : ViewModel() {
    companion object {
        private const val TAG = "AudioRecordingViewModel"
        /**
         * At one tick per UPDATE_INTERVAL_MS the progress loop runs 370,000 / 50 = 7,400 times
         * before auto-stop.
         */
        private const val MAX_RECORDING_DURATION_MS = 370_000L  // 370 seconds (6 min 10 sec)
        private const val UPDATE_INTERVAL_MS = 50L  // 0.05 second updates
        private const val MIN_DURATION_MS = 2_000L
        /**
         * 10 × 1024 × 1024 = 10,485,760 bytes. The L suffix keeps the product a Long.
         */
        private const val MIN_STORAGE_BYTES = 10L * 1024 * 1024
        private const val AMPLITUDE_SAMPLE_INTERVAL_MS = 100L
        /**
         * 100 samples at one per 100 ms keep about the last 10 seconds of waveform.
         */
        private const val AMPLITUDE_HISTORY_SIZE = 100
    }

    private val _uiState = MutableStateFlow(RecordingState())
    val uiState = _uiState.asStateFlow()
    
    private var mediaRecorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var progressUpdateJob: Job? = null
    private var amplitudeCaptureJob: Job? = null
    
    /**
     * Start audio recording.
     * Follows the MediaRecorder lifecycle: Construct → Set Sources → Set Formats →
     * prepare() → start(). Each failure is surfaced as a specific
     * RecordingError in the UI state.
     */
    fun startRecording() {
        // Without this guard a second call would build a new recorder and overwrite the first
        // one's reference, so it could never be released.
        if (_uiState.value.isRecording) {
            Log.w(TAG, "Attempted to start recording while already recording")
            return
        }

        try {
            Log.d(TAG, "Starting audio recording")
            // Step 1: Check storage space
            if (!hasEnoughStorage()) {
                Log.e(TAG, "Insufficient storage space for recording")
                _uiState.value = _uiState.value.copy(error = RecordingError.StorageFullError)
                return
            }

            // Step 2: Create file
            val file = createRecordingFile()
            if (file == null) {
                Log.e(TAG, "Failed to create recording file")
                _uiState.value = _uiState.value.copy(error = RecordingError.StorageFullError)
                return
            }
            // Stored before prepareRecorder so that releaseResources() can delete the file if
            // prepare or start fails.
            outputFile = file
            Log.d(TAG, "Created recording file: ${file.absolutePath}")

            // Step 3: Prepare and start the recorder
            if (!prepareRecorder(file)) {
                Log.e(TAG, "Failed to initialize MediaRecorder")
                // prepareRecorder has already set the specific error. This only drops the recorder
                // and deletes the file.
                releaseResources()
                return
            }

            // IllegalStateException is a subclass of RuntimeException, so its catch must stay
            // above the broader one or it never runs.
            try {
                mediaRecorder?.start()
                Log.d(TAG, "MediaRecorder started successfully")
            } catch (e: IllegalStateException) {
                Log.e(TAG, "IllegalStateException when starting MediaRecorder", e)
                _uiState.value = _uiState.value.copy(error = RecordingError.FileNotFoundError)
                releaseResources()
                return
            } catch (e: RuntimeException) {
                Log.e(TAG, "RuntimeException when starting MediaRecorder", e)
                _uiState.value = _uiState.value.copy(error = RecordingError.FileNotFoundError)
                releaseResources()
                return
            }

            // Replaces the whole state, which also clears any earlier error and waveform. This
            // must happen before startAmplitudeSampling(), whose loop exits at once while
            // isRecording is false.
            _uiState.value = RecordingState(isRecording = true, elapsedTimeMs = 0, waveformAmplitudes = emptyList())

            startProgressUpdates()
            startAmplitudeSampling()
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during recording start", e)
            _uiState.value = _uiState.value.copy(
                error = RecordingError.GenericError(e.message ?: "Unknown error")
            )
            releaseResources()
        }
    }
    
    /**
     * Stop recording and return the recorded file.
     *
     * The ticker jobs are cancelled before mediaRecorder.stop() is called,
     * so the amplitude-sampling loop no longer reads from the recorder
     * during teardown.
     * 
     * Validates the recording meets the minimum duration before returning.
     * 
     * @return File if recording is valid, null if recording failed validation
     */
    @Suppress("LongMethod", "CyclomaticComplexMethod")
    fun stopRecording(): File? {
        // Also turns a second stop into a no-op, for example when the info listener and the
        // max-duration ticker both fire.
        if (!_uiState.value.isRecording) {
            Log.w(TAG, "Attempted to stop recording when not recording")
            return null
        }

        Log.d(TAG, "Stopping audio recording")

        // Cancel the ticker coroutines before stop(); the amplitude job reads
        // maxAmplitude from the recorder.
        progressUpdateJob?.cancel()
        // Cancellation is cooperative. Each job stops at its next suspension point, which is its
        // delay(), so it never reaches the recorder again.
        amplitudeCaptureJob?.cancel()

        try {
            // Stop MediaRecorder with error handling
            mediaRecorder?.let { recorder ->
                try {
                    // This can throw RuntimeException if called in invalid state
                    // or if the recording was very short
                    recorder.stop()
                    Log.d(TAG, "MediaRecorder stopped successfully")
                } catch (e: RuntimeException) {
                    // MediaRecorder.stop() can fail if:
                    // - Called before any data was recorded
                    // - Recording was interrupted
                    // - Invalid state transitions
                    Log.e(TAG, "RuntimeException when stopping MediaRecorder - recording may have been interrupted", e)
                    // isRecording is cleared here so that later stop or cancel calls return early.
                    _uiState.value = _uiState.value.copy(error = RecordingError.UnknownError, isRecording = false)
                    // Clean up even if stop failed
                    recorder.release()
                    val file = outputFile
                    file?.delete()
                    outputFile = null
                    return null
                }
                recorder.release()
            }
            // Nulled so that onCleared() and releaseResources() do not release the same recorder
            // twice.
            mediaRecorder = null

            val file = outputFile
            // Duration comes from the ticker count, not the file, so it has 50 ms steps. For
            // example, 1,950 ms is discarded and 2,000 ms is kept.
            val durationMs = _uiState.value.elapsedTimeMs

            Log.d(TAG, "Recording duration: ${durationMs}ms")

            // Update state to reflect recording stopped
            _uiState.value = _uiState.value.copy(isRecording = false)

            // Validate recording meets minimum duration
            if (durationMs < MIN_DURATION_MS) {
                Log.w(TAG, "Recording too short: ${durationMs}ms < ${MIN_DURATION_MS}ms")
                file?.delete()
                outputFile = null
                return null
            }

            Log.d(TAG, "Recording valid, file saved: ${file?.absolutePath}")

            // Clear outputFile reference (file ownership transferring to caller)
            outputFile = null
            return file
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during recording stop", e)
            _uiState.value = _uiState.value.copy(isRecording = false, error = RecordingError.StorageFullError)
            releaseResources()
            return null
        }
    }
    
    /**
     * Cancel the current recording without saving or validation.
     * The file is deleted and all resources are released.
     * Used for explicit cancellation by the user (vs. auto-stop on error).
     */
    fun cancelRecording() {
        if (!_uiState.value.isRecording) {
            Log.w(TAG, "Attempted to cancel recording when not recording")
            return
        }
        
        Log.d(TAG, "Cancelling audio recording")
        
        // Cancel progress updates first
        progressUpdateJob?.cancel()
        amplitudeCaptureJob?.cancel()
        
        // Stop MediaRecorder
        try {
            mediaRecorder?.let { recorder ->
                try {
                    recorder.stop()
                } catch (e: RuntimeException) {
                    Log.w(TAG, "RuntimeException when stopping MediaRecorder during cancellation", e)
                    // Continue cleanup even if stop fails
                }
                recorder.release()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Exception during MediaRecorder cleanup on cancellation", e)
        }
        mediaRecorder = null
        
        // Delete the file that was being recorded
        outputFile?.let { file ->
            if (file.exists()) {
                val deleted = file.delete()
                Log.d(TAG, "Temporary recording file deleted: $deleted (${file.absolutePath})")
            }
        }
        outputFile = null
        
        // Reset state
        _uiState.value = RecordingState()  // All fields back to their defaults
        Log.d(TAG, "Recording cancelled and state reset")
    }
    
    /**
     * Configure and prepare MediaRecorder (AAC in MPEG-4, 44.1 kHz, 32 kbps, mono).
     */
    private fun prepareRecorder(outputFile: File): Boolean {
        var created: MediaRecorder? = null
        return try {
            Log.d(TAG, "Initializing MediaRecorder for file: ${outputFile.absolutePath}")
            
            // The Context-accepting MediaRecorder constructor exists from API 31.
            val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(application)
            } else {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }
            created = recorder
            
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setAudioSamplingRate(44100)
            // 32,000 bit/s is 4,000 bytes/s, so a full 370 s recording is about 1.48 MB, well
            // under the 10 MB free-space check.
            recorder.setAudioEncodingBitRate(32000)
            recorder.setAudioChannels(1)
            recorder.setOutputFile(outputFile.absolutePath)
            
            // Set error and info listeners
            recorder.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "MediaRecorder error: what=$what, extra=$extra")
                // handleError sets isRecording to false, so the sampling loop ends at its next
                // check and later stop or cancel calls return early.
                handleError(RecordingError.FileNotFoundError)
            }
            
            recorder.setOnInfoListener { _, what, extra ->
                Log.i(TAG, "MediaRecorder info: what=$what, extra=$extra")
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                    what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    viewModelScope.launch {
                        stopRecording()
                    }
                }
            }
            
            recorder.prepare()
            
            // Assigned only after prepare() succeeds. On any failure below, the field keeps its
            // previous value.
            this@AudioRecordingViewModel.mediaRecorder = recorder
            Log.d(TAG, "MediaRecorder initialized successfully")
            true
        } catch (e: IOException) {
            Log.e(TAG, "IOException during MediaRecorder initialization", e)
            _uiState.value = _uiState.value.copy(error = RecordingError.FileNotFoundError)
            false
        } catch (e: IllegalStateException) {
            Log.e(TAG, "IllegalStateException during MediaRecorder initialization", e)
            _uiState.value = _uiState.value.copy(error = RecordingError.FileNotFoundError)
            false
        } catch (e: SecurityException) {
            // SecurityException is mapped separately so that a missing RECORD_AUDIO grant surfaces
            // as PermissionDeniedError rather than a generic error.
            Log.e(TAG, "SecurityException during MediaRecorder initialization - permission denied", e)
            _uiState.value = _uiState.value.copy(error = RecordingError.PermissionDeniedError)
            false
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error during MediaRecorder initialization", e)
            _uiState.value = _uiState.value.copy(error = RecordingError.GenericError(e.message ?: "Unknown error"))
            false
        } finally {
            created?.let { if (it !== mediaRecorder) it.release() }
        }
    }
    
    /**
     * Handle recording errors and clean up resources.
     */
    private fun handleError(error: RecordingError) {
        Log.e(TAG, "Handling recording error: $error")
        progressUpdateJob?.cancel()
        _uiState.value = _uiState.value.copy(
            isRecording = false,
            error = error
        )
        releaseResources()
    }
    
    /**
     * Release the MediaRecorder and delete the temporary recording file.
     */
    private fun releaseResources() {
        Log.d(TAG, "Cleaning up MediaRecorder resources")
        try {
            mediaRecorder?.release()
        } catch (e: Exception) {
            Log.w(TAG, "Exception during MediaRecorder release", e)
        }
        // Nulling both fields makes repeated calls no-ops.
        mediaRecorder = null
        
        // Clean up temporary file if it exists
        outputFile?.let { file ->
            if (file.exists()) {
                val deleted = file.delete()
                Log.d(TAG, "Cleanup: temporary file deleted: $deleted (${file.absolutePath})")
            }
        }
        outputFile = null
    }
    
    /**
     * Check if sufficient storage space is available for recording.
     * 
     * @return true if there's at least 10MB available, false otherwise
     */
    private fun hasEnoughStorage(): Boolean {
        return try {
            val recordingsDir = File(application.cacheDir, "recordings")
            // Stats are read from the recordings directory's parent
            val statsDir = recordingsDir.parent ?: application.cacheDir.absolutePath
            val stats = StatFs(statsDir)
            // Both operands are Long, so large volumes do not overflow.
            val availableBytes = stats.availableBlocksLong * stats.blockSizeLong
            val hasSpace = availableBytes >= MIN_STORAGE_BYTES
            Log.d(TAG, "Available storage: ${availableBytes / (1024 * 1024)}MB, required: ${MIN_STORAGE_BYTES / (1024 * 1024)}MB")
            hasSpace
        } catch (e: Exception) {
            Log.e(TAG, "Error checking storage space", e)
            // Assume we have space if we can't check
            true
        }
    }

    /**
     * Delete all recording files older than 24 hours.
     */
    fun deleteOldRecordings() {
        viewModelScope.launch {
            try {
                val recordingsDir = File(application.cacheDir, "recordings")
                if (!recordingsDir.exists()) return@launch

                // 24 × 60 × 60 × 1000 = 86,400,000 ms.
                val oneDayAgoMs = System.currentTimeMillis() - (24 * 60 * 60 * 1000L)
                var deletedCount = 0
                // listFiles() returns null if the path is not a readable directory. In that case
                // nothing is deleted.
                recordingsDir.listFiles()?.forEach { file ->
                    if (file.lastModified() < oneDayAgoMs) {
                        if (file.delete()) {
                            deletedCount++
                            Log.d(TAG, "Deleted old recording: ${file.name}")
                        }
                    }
                }
                if (deletedCount > 0) {
                    Log.d(TAG, "Cleaned up $deletedCount old recording(s)")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error cleaning up old recordings", e)
            }
        }
    }
    
    /**
     * Create output file for recording in app's cache directory.
     * 
     * @return File object where recording will be saved, or null on failure
     */
    private fun createRecordingFile(): File? {
        return try {
            val cacheDir = File(application.cacheDir, "recordings")
            if (!cacheDir.exists()) {
                val dirCreated = cacheDir.mkdirs()
                if (!dirCreated) {
                    Log.e(TAG, "Failed to create recordings directory")
                    return null
                }
            }
            val timestamp = System.currentTimeMillis()
            val file = File(cacheDir, "recording_$timestamp.m4a")
            Log.d(TAG, "Created recording file path: ${file.absolutePath}")
            file
        } catch (e: Exception) {
            Log.e(TAG, "Exception creating recording file", e)
            null
        }
    }
    
    /**
     * Start updating the elapsed time displayed to user.
     * Automatically stops recording after MAX_RECORDING_DURATION_MS.
     */
    private fun startProgressUpdates() {
        progressUpdateJob = viewModelScope.launch {
            var elapsedMs = 0L
            
            // elapsedMs counts completed delays rather than wall time, so it can lag the real
            // recording length when the main thread is busy.
            while (isActive && elapsedMs < MAX_RECORDING_DURATION_MS) {
                delay(UPDATE_INTERVAL_MS)
                elapsedMs += UPDATE_INTERVAL_MS
                
                // Update displayed elapsed time
                _uiState.value = _uiState.value.copy(elapsedTimeMs = elapsedMs)
            }
            
            // Auto-stop recording at max duration
            if (elapsedMs >= MAX_RECORDING_DURATION_MS) {
                // stopRecording() cancels this very job. It still finishes, because it contains no
                // suspension point where cancellation could take effect.
                stopRecording()
            }
        }
    }
    
    /**
     * Capture amplitude samples while recording. Samples
     * `MediaRecorder.maxAmplitude` every [AMPLITUDE_SAMPLE_INTERVAL_MS]ms,
     * normalized to 0.0-1.0 for display. Stores the most recent
     * [AMPLITUDE_HISTORY_SIZE] samples in the UI state.
     */
    private fun startAmplitudeSampling() {
        amplitudeCaptureJob = viewModelScope.launch {
            while (isActive && _uiState.value.isRecording) {
                delay(AMPLITUDE_SAMPLE_INTERVAL_MS)
                
                try {
                    // With no recorder the sample is 0, which draws a flat bar.
                    val maxAmplitude = mediaRecorder?.maxAmplitude ?: 0
                    
                    // Normalize amplitude to 0.0-1.0 range (MediaRecorder gives 0-32,767)
                    val normalizedAmplitude = (maxAmplitude / 32767.0).toFloat().coerceIn(0f, 1f)
                    
                    // A new list is built so that the previously emitted state is not mutated and
                    // StateFlow sees an unequal value to emit.
                    val currentAmplitudes = _uiState.value.waveformAmplitudes.toMutableList()
                    currentAmplitudes.add(normalizedAmplitude)
                    
                    // Keep only recent amplitudes for scrolling waveform display
                    if (currentAmplitudes.size > AMPLITUDE_HISTORY_SIZE) {
                        // Only one sample is added per pass, so removing one keeps the size at
                        // most AMPLITUDE_HISTORY_SIZE.
                        currentAmplitudes.removeAt(0)
                    }
                    
                    _uiState.value = _uiState.value.copy(waveformAmplitudes = currentAmplitudes)
                } catch (e: IllegalStateException) {
                    // MediaRecorder may be in invalid state (stopped, released, etc)
                    // This can happen if stop() is called while sampling
                    Log.w(TAG, "IllegalStateException capturing amplitude - MediaRecorder may be in invalid state", e)
                    break  // Exit the loop if recorder is in invalid state
                } catch (e: Exception) {
                    // Be graceful if MediaRecorder stops unexpectedly
                    Log.w(TAG, "Exception capturing amplitude", e)
                }
            }
        }
    }
    
    /**
     * Clean up resources when ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "ViewModel cleared, cleaning up resources")
        // The jobs are cancelled before release so that sampling stops touching the recorder.
        // releaseResources() also deletes any unfinished recording file.
        progressUpdateJob?.cancel()
        amplitudeCaptureJob?.cancel()
        releaseResources()
    }
}
