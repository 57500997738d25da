package app.support

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random

suspend fun copyToFile(
    context: Context,
    file: java.io.File,
) = Compressor.compress(
    context = context,
    imageFile = file,
)

// Returns the file behind a file Uri, or copies a content Uri into the cache dir; null for other schemes.
fun uriToFile(context: Context, uri: Uri) = when (uri.scheme) {
    "file" -> File(uri.path ?: throw IllegalArgumentException("Required value was null."))
    "content" -> {
        val contentResolver = context.contentResolver
        val path = "${System.currentTimeMillis()}${Random.nextInt(0, 9999)}" +
                "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
        val file = File("${context.cacheDir.absolutePath}/$path")
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }
        file
    }
    else -> null
}

/** The file helpers above, for callers that name the file. */
object UriFiles {
    suspend fun copyToFile(context: Context, file: File) = app.support.copyToFile(context, file)
    fun uriToFile(context: Context, uri: Uri) = app.support.uriToFile(context, uri)
}
