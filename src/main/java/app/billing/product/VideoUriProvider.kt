/*
 * Turns a downloaded or existing video file into a Uri, either a plain file Uri or a new
 * MediaStore entry written by MediaStoreHelper.saveVideo. downloadFile fetches through
 * MediaRepository into a given folder and treats a zero-length result as failure. getVideoUri and
 * getSharedVideoUri run that download on the IO dispatcher and then wrap or insert the file. The
 * two path-based methods copy an existing file into the "LitVideo" directory.
 */
package app.billing.product

import android.app.Application
import android.net.Uri
import app.account.data.AccountRepository
import app.network.data.MediaRepository
import app.video.MediaStoreHelper
import app.video.MediaStoreHelper as MediaStoreWriter
import logging.LogUtils
import java.io.File
import javax.inject.Inject
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoUriProvider @Inject constructor(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val netRepos: MediaRepository,
) {

    suspend fun downloadFile(
        parentFolder: File,
        fileName: String,
        fileUrl: String
    ): File? {
        val file = netRepos.downloadFile(parentFolder, fileUrl, fileName)
        // File.length() is 0 both for an empty download and for a path that does not exist, so
        // either case yields null instead of a file.
        return if (file.length() > 0) {
            file
        } else {
            null
        }
    }

    fun insertVideoFromPath(filePath: String?): Uri? {
        // A null or blank path returns null before any file is opened.
        if (filePath.isNullOrBlank()) return null
        return try {
            val file = File(filePath)
            val stream = FileInputStream(file)
            // use closes the input stream whether saveVideo returns normally or throws.
            stream.use {
                MediaStoreWriter.saveVideo(
                    inputStream = it,
                    context = application.applicationContext,
                    fileName = file.name,
                    directory = "LitVideo",
                )
            }
        } catch (e: Exception) {
            // Any failure, such as FileNotFoundException for a missing path, yields null and is
            // not logged.
            return null
        }
    }

    suspend fun getVideoUri(
        folder: File,
        originalVideoName: String?,
        downloadVideoUrl: String,
    ): Uri? {
        return try {
            // A blank name returns null before any download, because the name becomes the
            // downloaded file's name.
            if (originalVideoName.isNullOrBlank()) return null

            // Exceptions thrown inside withContext propagate out of it and reach the catch below.
            return withContext(Dispatchers.IO) {
                val file = downloadFile(folder, originalVideoName, downloadVideoUrl)
                if (file == null) {
                    null
                } else {
                    Uri.fromFile(file)
                }
            }
        } catch (e: Exception) {
            // Logs the full stack trace under the "LitVideoLog" logger, then returns null.
            LogUtils.getLogger("LitVideoLog").error(e.stackTraceToString())
            null
        }
    }


    fun insertVideoToGallery(filePath: String?): Uri? {
        if (filePath.isNullOrBlank()) return null
        return try {
            val file = File(filePath)
            val stream = FileInputStream(file)
            stream.use {
                MediaStoreHelper.saveVideo(
                    inputStream = it,
                    context = application.applicationContext,
                    fileName = file.name,
                    directory = "LitVideo",
                )
            }
        } catch (e: Exception) {
            return null
        }
    }

    suspend fun getSharedVideoUri(
        fromMediaStore: Boolean,
        folder: File,
        originalVideoName: String?,
        downloadVideoUrl: String
    ): Uri? {
        return try {
            if (originalVideoName.isNullOrBlank()) return null

            return withContext(Dispatchers.IO) {
                val file = downloadFile(folder, originalVideoName, downloadVideoUrl)
                // true streams the download into MediaStore under "AIDanza"; false returns a file
                // Uri for it. A null download gives null either way.
                if (fromMediaStore) {
                    if (file == null) null
                    else {
                        val stream = FileInputStream(file)
                        stream.use {
                            MediaStoreHelper.saveVideo(
                                inputStream = it,
                                context = application.applicationContext,
                                fileName = file.name,
                                directory = "AIDanza"
                            )
                        }
                    }
                } else {
                    file?.let { Uri.fromFile(it) }
                }
            }
        } catch (e: Exception) {
            // Logs only the message, falling back to the literal "Exception" when the message is
            // null.
            LogUtils.getLogger("LitVideoLog").error(e.message ?: "Exception")
            null
        }
    }
}
