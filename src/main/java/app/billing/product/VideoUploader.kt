/*
 * Uploads audio, images and videos to object storage under keys grouped by user and by the current
 * date and time. Each upload starts from a content Uri and returns the upload result from
 * OssUploader. Images are decoded with Coil into a software bitmap, optionally padded taller,
 * written to a PNG in the cache directory, uploaded and then deleted. Videos are first transcoded
 * into a cache mp4, and the original Uri is uploaded when transcoding fails or yields nothing.
 */
package app.billing.product

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.logging.DateFormatter
import app.logging.SignatureHelper
import app.network.data.OssUploader
import coil.ImageLoader
import coil.request.ImageRequest
import coil.target.Target
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import javax.inject.Inject

class VideoUploader @Inject constructor(
    private val accountRepository: AccountRepository,
    private val guestRepository: MembershipClient,
    private val ossRepository: OssUploader,
    private val videoTransformUseCase: VideoTranscoder,
    private val application: Application
) {

    /**
     * Builds "litvideo/<user>/<date><time>/<name>[.<extension>]". For example, name "clip" with
     * extension "mp4" ends in "/clip.mp4", while a null or blank extension leaves just "/clip".
     */
    private suspend fun buildObjectKey(
        name: String,
        extension: String?
    ): String {
        val user = accountRepository.userFlow.first()
        // The member ID takes priority, then the guest code, then the literal "Guest".
        val userID = user?.memberID ?: guestRepository.store.first()?.tourists_code ?: "Guest"
        val dateFormatter = DateFormatter
        return if (extension.isNullOrBlank()) "litvideo/$userID/${dateFormatter.todayDate()}${dateFormatter.currentTime()}/$name"
        else "litvideo/$userID/${dateFormatter.todayDate()}${dateFormatter.currentTime()}/$name.$extension"
    }

    private suspend fun loadBitmap(
        context: Context,
        imageLoader: ImageLoader,
        uri: Uri
    ): Bitmap? {
        var resultBitmap: Bitmap? = null

        // Hardware bitmaps are disabled so that the result can later be drawn onto the software
        // Canvas in scaleBitmapHeight.
        val request = ImageRequest.Builder(context)
            .data(uri)
            .allowHardware(false)
            .diskCacheKey(uri.toString())
            .memoryCacheKey(uri.toString())
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    val bitmap = (result as BitmapDrawable).bitmap
                    resultBitmap = bitmap
                }

                override fun onError(error: Drawable?) {}
                override fun onStart(placeholder: Drawable?) {}

            })
            .build()

        // execute suspends until the request finishes, so the target has already run before the
        // return. On error, resultBitmap stays null.
        imageLoader.execute(request)

        return resultBitmap
    }

    suspend fun saveBitmapToCache(bitmap: Bitmap): File? {
        return withContext(Dispatchers.IO) {

            try {
                // Adding a random int to the timestamp lowers the chance that two calls in the
                // same millisecond pick the same name.
                val file = File(application.cacheDir, "cache_${System.currentTimeMillis() + kotlin.random.Random.nextInt()}.png")
                file.parentFile?.mkdirs()

                if (file.exists())
                    file.delete()

                file.createNewFile()

                val fileStream = FileOutputStream(file)

                fileStream.use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                file
            } catch (e: Exception) {
                // Any failure gives null, and uploadImage turns that null into an exception.
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Audio keys carry no extension. The name falls back to "audio" when the Uri has no last path
     * segment.
     */
    internal suspend fun uploadAudio(audioUri: Uri?): String? {
        if (audioUri == null) return null

        val name = audioUri.lastPathSegment ?: "audio"
        val objectKey = buildObjectKey(name, null)

        return ossRepository.uploadFromUri(audioUri, "audio/m4a", objectKey)
    }


    /**
     * Returns null only for a null Uri. It throws when the bitmap cannot be decoded or written.
     */
    internal suspend fun uploadImage(
        imageUri: Uri?,
        centerCrop: Boolean = false
    ): Triple<String, Long, String>? {
        if (imageUri == null) return null

        val imageLoader = ImageLoader(application)

        val bitmap =
            loadBitmap(application, imageLoader, imageUri) ?: throw Exception("saveImageToLocal error")
        val finalBitmap = if (centerCrop) scaleBitmapHeight(bitmap)!! else bitmap
        val file = saveBitmapToCache(finalBitmap) ?: throw Exception("saveImageToLocal error")


        return uploadFile(file)
    }

    /**
     * The key always gets the "png" extension. Size and MD5 are read before the file is deleted,
     * because neither could be computed afterwards.
     */
    internal suspend fun uploadFile(file: File): Triple<String, Long, String> {
        val name = file.nameWithoutExtension
        val objectKey = buildObjectKey(name, "png")
        var uploadUrl = ossRepository.uploadFile(file, objectKey)

        val uploadResult = Triple(uploadUrl, file.length(), SignatureHelper.md5File(file))

        file.delete()

        return uploadResult
    }

    suspend fun uploadVideo(uri: Uri?): String?{
        if (uri == null) return null
        var uploadUrl: String? = null
        // The cache name uses only the millisecond time.
        val cacheFile = File(application.cacheDir, "${"cache_${System.currentTimeMillis()}.mp4"}")
        var file : File? = null
        // Exceptions from transcoding are logged and leave file null, which sends control to the
        // original-Uri upload below.
        try {
            file = videoTransformUseCase.transcodeUri(uri, cacheFile)
        }catch (e: Exception){
            timber.log.Timber.tag("LitVideoLog").d("upload orgin video ${e.message}")
        }

        // With no last path segment, the key ends in "/.mp4".
        val name = uri.lastPathSegment ?: ""
        val objectKey = buildObjectKey(name, "mp4")
        if (file == null){
            cacheFile.delete()
            timber.log.Timber.tag("LitVideoLog").d("upload orgin video")
            uploadUrl = ossRepository.uploadToKey(uri, objectKey)
        }else {
            timber.log.Timber.tag("LitVideoLog").d("upload Transform mp4")
            uploadUrl = ossRepository.uploadFile(file, objectKey)
            cacheFile.delete()
        }

        return uploadUrl
    }

    // Draws the bitmap at the bottom of a taller canvas whose height is height / scaledY.
    fun scaleBitmapHeight(inputBitmap: Bitmap?, scaledY: Float = 0.915F): Bitmap? {
        inputBitmap?.let {
            val dstWidth = it.width
            // With the default 0.915, a 915-pixel-tall bitmap gets a 1000-pixel canvas. The width
            // is unchanged.
            val dstHeight = (it.height / scaledY).toInt()

            val scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(scaledBitmap)


            // The destination starts at 1000 - 915 = 85, so the top strip stays transparent and
            // the image is not stretched.
            canvas.drawBitmap(
                it,
                null,
                Rect(0, scaledBitmap.height - it.height, scaledBitmap.width, scaledBitmap.height),
                null
            )
            return scaledBitmap
        }
        // A null input gives null, which makes the !! in uploadImage throw.
        return null
    }


}
