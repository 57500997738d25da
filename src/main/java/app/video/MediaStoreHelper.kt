/*
 * Saves a video stream into the shared Movies collection through MediaStore, with separate
 * branches below and from API 29. saveVideo inserts a row with insertMedia, opens an output stream
 * on it, copies the input and then calls finalizeMedia. From API 29 the row stays IS_PENDING until
 * finalized; earlier, insertMedia picks a free absolute path, records it in the FileHolder, and
 * finalizeMedia writes the size and requests a media scan.
 */
package app.video

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.BaseColumns
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

val moviesDirectory: String = Environment.DIRECTORY_MOVIES

/**
 * Call only after the content is fully written; on older versions the size is skipped when no file
 * was recorded.
 */
fun finalizeMedia(uri: Uri, context: Context, resolver: ContentResolver, file: File?) {
    val values = ContentValues()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        if (file != null) {
            values.put(MediaStore.Video.Media.SIZE, file.length())
        }
        resolver.update(uri, values, null, null)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    } else {
        values.put(MediaStore.Video.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
    }
}

/**
 * Only names ending in .mp4, in any letter case, get a type; any other name is inserted without
 * MIME_TYPE.
 */
fun getVideoMimeType(s: String): String? {
    return when {
        s.lowercase().endsWith(".mp4") -> "video/mp4"
        else -> null
    }
}

/**
 * s is the file name and s1 an optional subfolder under Movies. Returns null if the folder cannot
 * be created, otherwise the insert result.
 */
fun insertMedia(resolver: ContentResolver, s: String, s1: String?, fileHolder: FileHolder?): Uri? {
    val values = ContentValues()
    val mimeType = getVideoMimeType(s)
    if (mimeType != null) {
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
    }
    // MediaStore date columns hold seconds, hence the division of the millisecond clock.
    val seconds = System.currentTimeMillis() / 1000
    values.put(MediaStore.MediaColumns.DATE_ADDED, seconds)
    values.put(MediaStore.MediaColumns.DATE_MODIFIED, seconds)
    val contentUri: Uri
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val path = if (s1 != null) "$moviesDirectory/$s1" else moviesDirectory
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, s)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        val publicVideoDir = Environment.getExternalStoragePublicDirectory(moviesDirectory)
        val dir: File
        if (s1 != null) {
            dir = File(publicVideoDir, s1)
        } else {
            dir = publicVideoDir
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("VideoExt","save: error: can't create Pictures directory")
                return null
            }
        }
        var file = File(dir, s)
        var fileWithoutExt = file.nameWithoutExtension
        var ext = file.extension
        // A path counts as taken when a readable file exists there or a row already has that DATA
        // value.
        var uri = findMediaUri(resolver, file.absolutePath)
        var i = 1
        // Append "(n)" to the name until no existing media uses the path
        while (uri != null) {
            // Example: if clip.mp4 is taken, clip(1).mp4 is tried next, then clip(2).mp4, keeping
            // the extension.
            file = File(dir, "$fileWithoutExt($i).$ext")
            uri = findMediaUri(resolver, file.absolutePath)
            i++
        }

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        val s = file.absolutePath
        Log.v("VideoExt","save file: $s")
        values.put(MediaStore.MediaColumns.DATA, s)
        fileHolder?.file = file
        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }
    return resolver.insert(contentUri, values)
}

/**
 * Only FileNotFoundException is turned into null; other exceptions still propagate.
 */
fun openOutputStream(uri: Uri, resolver: ContentResolver): OutputStream? {
    var os: OutputStream? = null
        try {
            os = resolver.openOutputStream(uri)
        } catch (fe: FileNotFoundException) {
            Log.e("VideoExt", "save: open stream error: $fe")
        }
    return os
}

fun findMediaUri(resolver: ContentResolver, s: String): Uri? {
    // From API 29 this always reports no match.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null
    val f = File(s)
    if (f.canRead() && f.exists()) {
        Log.v("VideoExt","query: path: $s exists")
        return Uri.fromFile(f)
    }

    val external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.MediaColumns.DATA)
    val selection = MediaStore.MediaColumns.DATA + " == ?"
    val selectionArgs = arrayOf(s)
    resolver.query(external, projection, selection, selectionArgs, null).use { cursor ->
        if (cursor != null && cursor.moveToNext()) {
            val uri = ContentUris.withAppendedId(external, cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)))
            Log.v("VideoExt","query: path: $s exists uri: $uri")
            return uri
        }
        return null
    }
}

/**
 * Closes both streams and returns the new URI, or null if insertion or opening fails;
 * finalizeMedia runs only after copyTo finishes without throwing.
 */
fun InputStream.saveVideo (context: Context, fileName: String, subFolderName: String? ): Uri? {
    val contentResolver = context.contentResolver
    val wasPendingVideoFile = FileHolder()
    val uri = insertMedia(contentResolver, fileName, subFolderName, wasPendingVideoFile)
    if (uri == null) {
        Log.w("VideoExt", "insert: error: uri == null")
        return null
    }
    val os: OutputStream? = openOutputStream(uri, contentResolver)
    return if (os != null) {
        os.use {
            this.use {
                copyTo(os)
                finalizeMedia(uri, context, contentResolver, wasPendingVideoFile.file)
            }
        }
        uri
    }
    else
        return null
}

/** [saveVideo] as the callers that name this file's helpers call it. */
object MediaStoreHelper {
    fun saveVideo(inputStream: InputStream, context: Context, fileName: String, directory: String?): Uri? =
        inputStream.saveVideo(context, fileName, directory)
}
