/*
 * Re-encodes videos with the Media3 Transformer into cached files, optionally cropping,
 * watermarking, or taking the audio from a second clip. transcode() first checks for a per-URL
 * success file, then builds the effect list and composition, and turns the Transformer listener
 * callbacks into a suspend result. Output goes first to a per-URL processing file, which is
 * renamed to the success file on completion. A success file found later is reused without
 * re-encoding. transcodeUri() is a plain H.264 re-encode of a Uri into a given file.
 */
package app.billing.product

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.Crop
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.StaticOverlaySettings
import androidx.media3.effect.TextureOverlay
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import app.account.data.AccountRepository
import app.logging.SignatureHelper as LogFileNames
import timber.log.Timber
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import com.google.common.collect.ImmutableList
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class VideoTranscoder @Inject constructor(
    @ApplicationContext private val context: Context,
    private val accountRepository: AccountRepository,
) {
    /**
     * Transcodes the video without an intro clip.
     */
    suspend fun transcodeSimple(
        cacheDir: File = context.cacheDir,
        addScaleEffect: Boolean = false,
        addWatermark: Boolean = false,
        videoUrl: String,
    ): File? = transcode(addScaleEffect, addWatermark, cacheDir, null, videoUrl)

    /**
     * Returns the cached or newly encoded H.265 file for videoUrl, or null when export fails. Both
     * file names come from LogFileNames.md5(videoUrl), so the cache key depends only on the URL.
     */
    suspend fun transcode(
        addScaleEffect: Boolean,
        addWatermark: Boolean,
        cacheDir: File,
        introUrl: String?,
        videoUrl: String,
    ): File? {
        val successFile = getSuccessFile(cacheDir, videoUrl)
        // Because the key ignores the effect flags and introUrl, a file produced earlier with
        // other settings is returned unchanged.
        if (successFile.exists()) {
            return successFile
        }
        val fullFilePath = getProcessingFile(cacheDir, videoUrl)
        // A leftover processing file from an interrupted or failed run is removed, so the
        // Transformer writes fresh output.
        if (fullFilePath.exists()) {
            fullFilePath.delete()
        }

        val videoEffects = buildList<Effect> {
            if (addScaleEffect) {
                // Media3 Crop takes left, right, bottom and top in normalized coordinates from -1
                // to 1. These values keep the full width and the bottom, and drop the strip above
                // 0.825.
                add(Crop(-1f, 1f, -1f, 0.825f))
            }

            if (addWatermark) {
                // A null overlay is skipped, so the effect list can end up empty.
                val watermark = createWatermarkEffect(context, addWatermark)
                if (watermark != null) {
                    add(watermark)
                }
            }
        }

        val videoEffect = Effects(ImmutableList.of(), videoEffects)
        val clippedMediaItem = MediaItem.fromUri(videoUrl)
        val videoItem = EditedMediaItem.Builder(clippedMediaItem)
            .setEffects(videoEffect)
            .setRemoveAudio(false)
            .build()
        val composition = if (!introUrl.isNullOrBlank()) {
            // Only the main clip's video track is used; its own audio is left out of this
            // sequence.
            val videoSequence = EditedMediaItemSequence.Builder(
                setOf(C.TRACK_TYPE_VIDEO)
            )
                .addItem(videoItem)
                .build()
            // The intro is clipped to its first 6,000 ms, which is six seconds.
            val introMediaItem = MediaItem.Builder()
                .setUri(introUrl)
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(0)
                        .setEndPositionMs(6_000)
                        .build()
                )
                .build()
            val introVideoItem = EditedMediaItem.Builder(introMediaItem)
                .build()
            // This sequence supplies only audio, so the output pairs the main clip's picture with
            // up to six seconds of the intro's sound.
            val introVideoSequence = EditedMediaItemSequence.Builder(
                setOf(C.TRACK_TYPE_AUDIO)
            )
                .addItem(introVideoItem)
                .build()
            Composition.Builder(videoSequence, introVideoSequence).build()
        } else {
            // Without an intro, the main clip keeps both its video and audio.
            val videoSequence = EditedMediaItemSequence.Builder(
                setOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO)
            )
                .addItem(videoItem)
                .build()
            Composition.Builder(videoSequence).build()
        }
        // suspendCoroutine turns the listener callbacks into one result; each callback resumes the
        // continuation once.
        return suspendCoroutine {
            Transformer.Builder(context)
                .setVideoMimeType(MimeTypes.VIDEO_H265)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        super.onCompleted(composition, exportResult)
                        // Any existing success file is removed first, so renameTo can move the
                        // processing file into its place.
                        successFile.delete()
                        fullFilePath.renameTo(successFile)
                        it.resume(successFile)
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException
                    ) {
                        Timber.tag("LitVideoLog")
                            .d("Video Preview Error:$videoUrl $exportResult $exportException")
                        super.onError(composition, exportResult, exportException)
                        // Deletion errors are swallowed, so the coroutine is still resumed with
                        // null.
                        runCatching {
                            fullFilePath.delete()
                        }
                        it.resume(null)
                    }
                })
                .build()
                .start(composition, fullFilePath.absolutePath)
        }
    }

    /**
     * Returns null when addWatermark is false, otherwise a single static bitmap overlay.
     */
    fun createWatermarkEffect(
        context: Context,
        addWatermark: Boolean
    ): OverlayEffect? {
        val overlays = buildList<TextureOverlay> {
            if (addWatermark) {
                // The image is scaled to 18% on each axis and anchored at (0.8, -0.9) in
                // normalized frame coordinates, toward the lower right.
                add(
                    BitmapOverlay.createStaticBitmapOverlay(
                        BitmapFactory.decodeResource(context.resources, R.drawable.img_video_watermark),
                        StaticOverlaySettings.Builder()
                            .setScale(0.18f, 0.18f)
                            .setBackgroundFrameAnchor(0.8f, -0.9f)
                            .build()
                    )
                )
            }
        }
        if (overlays.isNotEmpty()) {
            return OverlayEffect(overlays)
        }
        return null
    }

    /**
     * Final cached output name for a URL.
     */
    fun getSuccessFile(cacheDir: File, videoUrl: String) =
        File(cacheDir, "${LogFileNames.md5(videoUrl)}-success.mp4")

    /**
     * Temporary output name used during export; it is renamed to the success name on completion.
     */
    fun getProcessingFile(cacheDir: File, videoUrl: String) =
        File(cacheDir, "${LogFileNames.md5(videoUrl)}-processing.mp4")

    /**
     * Re-encodes uri to H.264 with no effects, replacing any existing outputFile. Returns
     * outputFile on success or null on failure. Unlike transcode(), nothing is cached, and a
     * partial file is not removed on error.
     */
    suspend fun transcodeUri(uri: Uri, outputFile: File): File? {
        if (outputFile.exists()) {
            outputFile.delete()
        }
        val clippedMediaItem = MediaItem.fromUri(uri)
        val editedMediaItem = EditedMediaItem.Builder(clippedMediaItem)
            .build()
        return suspendCoroutine {
            Transformer.Builder(context)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        super.onCompleted(composition, exportResult)
                        it.resume(outputFile)
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException
                    ) {
                        super.onError(composition, exportResult, exportException)
                        it.resume(null)
                    }
                })
                .build()
                .start(editedMediaItem, outputFile.absolutePath)
        }
    }
}
