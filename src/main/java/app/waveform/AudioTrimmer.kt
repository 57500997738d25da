/*
 * Media helpers for the trim dialog. Each runs on the IO dispatcher inside runCatching, so
 * failures come back as a failed Result. readAudioInfo yields the AudioFileInfo that loadWaveform
 * decodes into peak bars, and trimAudio copies a time range of the source into a new m4a whose
 * info it returns; clearCache deletes every such file. Both media paths pick the first audio track
 * through selectAudioTrack and release the extractor, codec or muxer in finally blocks.
 */
package app.waveform

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import app.video.AudioInfoExtractor
import com.fennovia.domain.utils.AudioFileInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads, draws and cuts audio files for the trim dialog. Cut files go to the cache folder
 * "audio_trim" and are removed by [clearCache].
 */
@Singleton
class AudioTrimmer @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * A getter, so the File is rebuilt on each read; trimAudio creates the folder when it is
     * needed.
     */
    private val cacheDir: File get() = File(context.cacheDir, "audio_trim")

    suspend fun readAudioInfo(uri: Uri): Result<AudioFileInfo> = withContext(Dispatchers.IO) {
        runCatching { AudioInfoExtractor.getFileInfo(context, uri) }
    }

    /**
     * Decodes the audio track to PCM and keeps the peak of each of [bars] equal slices.
     */
    suspend fun loadWaveform(audioInfo: AudioFileInfo, bars: Int = 200): Result<WaveformData> =
        withContext(Dispatchers.IO) {
            runCatching {
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(context, audioInfo.uri(), null)
                    val track = selectAudioTrack(extractor)
                    val format = extractor.getTrackFormat(track)
                    // The decoder type comes from the track's MIME, and a missing MIME throws and
                    // fails the Result.
                    val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
                    // Clamped to at least 1ms so the bar index division below never divides by
                    // zero.
                    val durationUs = audioInfo.durationMs.coerceAtLeast(1L) * 1000
                    val peaks = FloatArray(bars)
                    try {
                        codec.configure(format, null, null, 0)
                        codec.start()
                        val info = MediaCodec.BufferInfo()
                        var inputDone = false
                        var outputDone = false
                        // Input and output share one loop: each pass feeds at most one sample and
                        // drains at most one output buffer, with a 10ms wait each, until the
                        // decoder flags end of stream.
                        while (!outputDone) {
                            if (!inputDone) {
                                val inIndex = codec.dequeueInputBuffer(10_000)
                                if (inIndex >= 0) {
                                    val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                                    // A negative size means no samples remain. An empty buffer
                                    // flagged end of stream lets the decoder flush its remaining
                                    // output.
                                    if (size < 0) {
                                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                        inputDone = true
                                    } else {
                                        codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                                        extractor.advance()
                                    }
                                }
                            }
                            val outIndex = codec.dequeueOutputBuffer(info, 10_000)
                            // Negative indexes, such as try-again-later or a format change, are
                            // skipped and the loop polls again.
                            if (outIndex >= 0) {
                                val out = codec.getOutputBuffer(outIndex)!!.order(ByteOrder.LITTLE_ENDIAN)
                                out.position(info.offset)
                                val pcm = out.asShortBuffer()
                                var peak = 0
                                // info.size is in bytes, so halving it gives the number of 16-bit
                                // samples; the peak is the largest absolute value over all
                                // channels together.
                                for (i in 0 until info.size / 2) peak = maxOf(peak, abs(pcm.get(i).toInt()))
                                // Example: a buffer at 3.0s of a 10s file with 200 bars goes to
                                // bar 3,000,000 × 200 / 10,000,000 = 60. Times at or past the end
                                // clamp to bar 199.
                                val bar = (info.presentationTimeUs * bars / durationUs).toInt().coerceIn(0, bars - 1)
                                // Dividing by 32768 maps the peak into 0..1. Each bar keeps the
                                // highest peak of all buffers that land in it, and bars no buffer
                                // reaches stay 0.
                                peaks[bar] = maxOf(peaks[bar], peak / 32768f)
                                codec.releaseOutputBuffer(outIndex, false)
                                // The flag is checked after the buffer's samples are counted, so
                                // the last buffer still adds to the peaks.
                                outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                            }
                        }
                    } finally {
                        codec.release()
                    }
                    WaveformData(peaks.toList(), audioInfo.durationMs)
                } finally {
                    extractor.release()
                }
            }
        }

    /**
     * Copies the encoded samples from [selectStart] to [selectEnd] (ms) into a new MPEG-4 file,
     * without re-encoding; their times are shifted so the new file starts at 0.
     */
    suspend fun trimAudio(inputUri: Uri, selectStart: Long, selectEnd: Long): Result<AudioFileInfo> =
        withContext(Dispatchers.IO) {
            runCatching {
                // A failed requirement becomes a failed Result through runCatching, before any
                // file is created.
                require(selectEnd > selectStart) { "Empty selection $selectStart..$selectEnd" }
                // The millisecond timestamp gives each cut its own file name in the cache folder.
                val output = File(cacheDir.apply { mkdirs() }, "trim_${System.currentTimeMillis()}.m4a")
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(context, inputUri, null)
                    val track = selectAudioTrack(extractor)
                    val format = extractor.getTrackFormat(track)
                    val muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                    try {
                        // The source track format is reused as is, so the samples are copied
                        // without decoding.
                        val outTrack = muxer.addTrack(format)
                        muxer.start()
                        val startUs = selectStart * 1000
                        val endUs = selectEnd * 1000
                        // Seeks to the sync sample at or before the start so the cut can be
                        // decoded. Example: a start of 5s with a sync sample at 4.8s also copies
                        // the samples from 4.8s to 5s.
                        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                        // The buffer is sized from the track's stated maximum input size, or 256
                        // KiB when the format gives none.
                        val buffer = ByteBuffer.allocate(
                            if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 256 * 1024
                        )
                        val info = MediaCodec.BufferInfo()
                        while (true) {
                            val size = extractor.readSampleData(buffer, 0)
                            if (size < 0) break
                            val time = extractor.sampleTime
                            // Stops at the first sample later than endUs; a sample exactly at
                            // endUs is still written.
                            if (time > endUs) break
                            // Example: startUs 5,000,000 and sample time 5,200,000 give 200,000.
                            // Samples before the start, taken in by the sync seek, are clamped to
                            // 0. The offset is 0 because readSampleData fills the buffer from its
                            // start.
                            info.set(0, size, (time - startUs).coerceAtLeast(0), extractor.sampleFlags)
                            muxer.writeSampleData(outTrack, buffer, info)
                            // advance returns false at the end of the track, which ends the copy.
                            if (!extractor.advance()) break
                        }
                        // stop finishes the file and is reached only when the copy loop ends
                        // without an exception; release runs in any case.
                        muxer.stop()
                    } finally {
                        muxer.release()
                    }
                } finally {
                    extractor.release()
                }
                // durationMs is the requested range rather than a measurement of the copied
                // samples. The file size is read after the muxer is released.
                AudioFileInfo(
                    uri = Uri.fromFile(output).toString(),
                    fileName = output.name,
                    durationMs = selectEnd - selectStart,
                    fileSizeBytes = output.length()
                )
            }
        }

    /**
     * Deletes the folder and every cut file in it. The Boolean result is true only if everything
     * was deleted.
     */
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        cacheDir.deleteRecursively()
    }

    /**
     * Selects and returns the first track whose MIME starts with "audio/", so any later audio
     * tracks are ignored. A file with no audio track throws, which fails the caller's Result.
     */
    private fun selectAudioTrack(extractor: MediaExtractor): Int {
        for (i in 0 until extractor.trackCount) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                extractor.selectTrack(i)
                return i
            }
        }
        throw IllegalArgumentException("No audio track")
    }
}
