/*
 * Wraps activity-result launchers as remembered Compose functions that start image, video and
 * media picks and a storage-write permission request. Each remember function registers a launcher
 * whose callback sends the picked Uri or a decoded Bitmap to the caller's lambda. It returns a
 * lambda that builds the request and launches it. Image picks go through ImagePickerContract,
 * whose MIME filter is set just before launch, and the permission flow keeps the caller's argument
 * across the system dialog.
 */
package app.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.R
import app.image2.ImageLoaders
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the width and height of the image at [uri] without decoding its pixels.
 */
fun readImageSize(
    context: Context,
    uri: Uri,
): Pair<Int, Int>? =
    try {
        // With inJustDecodeBounds the decoder only fills outWidth and outHeight and returns no
        // bitmap. For data it cannot decode, the sizes stay -1, so Pair(-1, -1) can come back
        // instead of null.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri).use { stream ->
            if (stream == null) {
                // A provider that gives no stream yields null, and failures to open, such as a
                // missing file, land in the catch below.
                return null
            }
            BitmapFactory.decodeStream(stream, null, options)
            Pair(options.outWidth, options.outHeight)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

@Composable
fun rememberImagePickLauncher(
    scope: CoroutineScope,
    result: (Bitmap?) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val launcher =
        rememberLauncherForActivityResult(ImagePickerContract()) { uri ->
            decodeSelectedImage(scope, result, context, uri)
        }

    // Passing an empty list clears any filter left by an earlier launch, because the MIME types
    // live in shared companion state.
    return { launchAllImagePick(launcher) }
}

@Composable
fun rememberMultiImageSelectLauncher(result: (Uri?) -> Unit): (List<String>) -> Unit {
    val launcher =
        rememberLauncherForActivityResult(ImagePickerContract()) { uri ->
            invokeResultCallback(result, uri)
        }

    // setMimeTypes stores the list in the contract's companion before launch, and createIntent
    // reads it when the intent is built. A cancelled pick reaches result as null.
    return { list -> launchImagePick(launcher, list) }
}

private fun invokeResultCallback(
    result: (Uri?) -> Unit,
    uri: Uri?,
): Unit = result.invoke(uri)

private fun launchImagePick(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    list: List<String>,
): Unit = launcher.launch(ImagePickerContract.setMimeTypes(list))

private fun decodeSelectedImage(
    scope: CoroutineScope,
    result: (Bitmap?) -> Unit,
    context: Context,
    uri: Uri?,
) {
    // A cancelled pick gives a null Uri, and then the callback is never invoked.
    if (uri != null) {
        scope.launch {
            val imageLoader = coil.Coil.imageLoader(context)
            // Decoding runs in the caller's scope, and result receives what the loader returns.
            val bitmap = ImageLoaders.loadBitmapFromUri(context, imageLoader, uri)
            result.invoke(bitmap)
        }
    }
}

private fun launchAllImagePick(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>): Unit =
    launcher.launch(ImagePickerContract.setMimeTypes(emptyList()))

@Composable
fun rememberMediaSelectLauncher(result: (Uri) -> Unit): () -> Unit {
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            invokeIfNotNull(result, uri)
        }

    return { launchMediaPick(launcher) }
}

private fun invokeIfNotNull(
    result: (Uri) -> Unit,
    uri: Uri?,
) {
    // Cancelling the picker yields null, which is dropped here, so result only ever sees a picked
    // Uri.
    if (uri != null) {
        result.invoke(uri)
    }
}

private fun launchMediaPick(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>): Unit =
    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))

/**
 * Returns a function that passes its argument to [success] once writing to external storage
 * is allowed, asking for the permission first on devices that still need it.
 */
@Composable
fun rememberStoragePermissionLauncher(success: (Any) -> Unit): (Any) -> Unit {
    val context = LocalContext.current
    // Holds the argument of the call that asked for permission, because the permission callback
    // only receives the granted flag.
    val pending = remember { Ref.ObjectRef<Any?>() }
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onPermissionResult(pending, success, context, granted)
        }

    return { c -> proceedWithStorage(success, context, pending, launcher, c) }
}

private fun onPermissionResult(
    pending: Ref.ObjectRef<Any?>,
    success: (Any) -> Unit,
    context: Context,
    granted: Boolean,
) {
    if (granted) {
        val c = pending.element
        // A grant with nothing pending shows the same denial toast as a refusal.
        if (c != null) {
            success.invoke(c)
        } else {
            Toast
                .makeText(
                    context,
                    context.getString(R.string.permission_denied),
                    Toast.LENGTH_SHORT,
                ).show()
        }
    } else {
        Toast
            .makeText(
                context,
                context.getString(R.string.permission_denied),
                Toast.LENGTH_SHORT,
            ).show()
    }
}

private fun proceedWithStorage(
    success: (Any) -> Unit,
    context: Context,
    pending: Ref.ObjectRef<Any?>,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    c: Any,
) {
    // On API 29 (Q) and above the permission is not checked, and success runs at once.
    if (android.os.Build.VERSION.SDK_INT >=
        android.os.Build.VERSION_CODES.Q
    ) {
        success.invoke(c)
    } else {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            success.invoke(c)
        } else {
            // For example, on API 28 without the grant, calling with x stores x and shows the
            // dialog, and a later grant passes x to success.
            pending.element = c
            launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}

@Composable
fun rememberVideoSelectLauncher(result: (Uri?) -> Unit): () -> Unit {
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            invokeVideoCallback(result, uri)
        }

    return { launchVideoPick(launcher) }
}

private fun invokeVideoCallback(
    result: (Uri?) -> Unit,
    uri: Uri?,
): Unit = result.invoke(uri)

/**
 * VideoOnly limits the picker to videos, and a cancelled pick reaches result as null.
 */
private fun launchVideoPick(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>): Unit =
    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
