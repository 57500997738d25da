package app.audio

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.video.AudioInfoExtractor

/**
 * Remember audio picker launcher.
 * Returns launcher function to trigger audio file picker.
 */
@Composable
fun rememberAudioPickerLauncher(
    onAudioSelected: (AudioPickResult) -> Unit
): () -> Unit {
    val context = LocalContext.current
    
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri ->
            handlePickedAudio(onAudioSelected, context, uri)
        }
    )
    
    // Keying on the launcher keeps the returned lambda the same across recompositions for as long
    // as the launcher is unchanged.
    return remember(launcher) {
        { launchAudioPicker(launcher) }
    }
}

/**
 * Handle result from audio picker.
 */
private fun handlePickedAudio(
    onAudioSelected: (AudioPickResult) -> Unit,
    context: Context,
    uri: Uri?
) {
    // GetContent yields null when the user backs out without choosing, so this is reported as
    // CANCELLED rather than ignored.
    if (uri == null) {
        onAudioSelected(AudioPickResult.Error(AudioError.CANCELLED))
        return
    }
    
    try {
        // Validate audio format
        if (!isSupportedAudio(uri, context)) {
            Log.w("AudioPickerUtils", "Unsupported audio format for URI: $uri")
            onAudioSelected(AudioPickResult.Error(AudioError.UNSUPPORTED_FORMAT))
            return
        }
        
        // Extract metadata
        val audioInfo = AudioInfoExtractor.getFileInfo(context, uri)
        onAudioSelected(AudioPickResult.Success(audioInfo))
        
    } catch (e: SecurityException) {
        // Handle permission errors
        Log.e("AudioPickerUtils", "File access error for URI: $uri", e)
        onAudioSelected(AudioPickResult.Error(AudioError.FILE_ACCESS_ERROR, e))
    } catch (e: IllegalArgumentException) {
        // Metadata could not be extracted
        Log.e("AudioPickerUtils", "Metadata extraction failed for URI: $uri", e)
        onAudioSelected(AudioPickResult.Error(AudioError.METADATA_EXTRACTION_FAILED, e))
    } catch (e: Exception) {
        // Handle any other errors
        Log.e("AudioPickerUtils", "Unexpected error processing audio file: $uri", e)
        // Any other failure is also reported as FILE_ACCESS_ERROR. This catch must stay last, or
        // it would take over the two specific cases above.
        onAudioSelected(AudioPickResult.Error(AudioError.FILE_ACCESS_ERROR, e))
    }
}

/**
 * Launch the audio picker.
 */
private fun launchAudioPicker(
    launcher: ManagedActivityResultLauncher<String, Uri?>
) {
    // The picker offers every audio type. The accepted set is narrower and is enforced afterwards
    // by isSupportedAudio.
    launcher.launch("audio/*")
}

/**
 * Remember microphone permission launcher.
 * Returns a function to request RECORD_AUDIO permission.
 */
@Composable
fun rememberMicrophonePermissionLauncher(
    onResult: (PermissionResult) -> Unit
): () -> Unit {
    val context = LocalContext.current
    
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            handlePermissionResult(onResult, context, isGranted)
        }
    )
    
    return remember(launcher) {
        { requestMicrophonePermission(launcher) }
    }
}

/**
 * Handle result from permission request.
 * Determines if permission was denied temporarily or permanently.
 */
private fun handlePermissionResult(
    onResult: (PermissionResult) -> Unit,
    context: Context,
    isGranted: Boolean
) {
    // A rationale is shown only after an ordinary refusal, so a false result after a denial is
    // treated as permanent. A context that is not an Activity makes the cast null, which also
    // lands on PERMANENTLY_DENIED.
    when {
        isGranted -> onResult(PermissionResult.GRANTED)
        
        // Check if showing rationale (temporary denial)
        (context as? Activity)?.shouldShowRequestPermissionRationale(
            Manifest.permission.RECORD_AUDIO
        ) == true -> onResult(PermissionResult.DENIED)
        
        // Permanently denied
        else -> onResult(PermissionResult.PERMANENTLY_DENIED)
    }
}

/**
 * Launch the permission request.
 */
private fun requestMicrophonePermission(
    launcher: ManagedActivityResultLauncher<String, Boolean>
) {
    launcher.launch(Manifest.permission.RECORD_AUDIO)
}

/**
 * Validate if the audio file is in a supported format.
 */
fun isSupportedAudio(uri: Uri, context: Context): Boolean {
    // Entries must be lowercase, because the resolved type is lowercased before the lookup.
    val supportedTypes = setOf(
        "audio/mpeg",       // MP3
        "audio/mp3",
        "audio/wav",        // WAV
        "audio/x-wav",
        "audio/wave",
        "audio/mp4",        // M4A
        "audio/x-m4a",
        "audio/aac",        // AAC
        "audio/aacp"
    )
    
    return try {
        val mimeType = context.contentResolver.getType(uri)
        // A null type, when the provider reports none, is never in the set, so the result is
        // false.
        mimeType?.lowercase() in supportedTypes
    } catch (e: Exception) {
        e.printStackTrace()
        // Any resolver failure counts as unsupported instead of being thrown to the caller.
        false
    }
}
