/*
 * Drives AudioTrimViewModel over a recorded clip whose duration, AAC track and decoder are
 * registered with Robolectric's media shadows. The retriever entry is keyed by the file path and
 * the extractor entry by the Uri. The test first waits for loadAudio to report the clip's info. It
 * then trims the 3–7 s span and checks the stored range, the result's 4 s duration and that a
 * non-empty output file exists.
 */
package app.audio

import android.app.Application
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.waveform.AudioTrimmer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioTrimTest {

    @Test
    fun trimmingARecordedClipKeepsTheChosenSpan() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val clip = File(app.cacheDir, "recordings/recording_1.m4a").apply {
            parentFile!!.mkdirs()
            // The bytes only make the file exist and be non-empty; the duration and track come
            // from the shadow registrations below.
            writeBytes(ByteArray(4096) { it.toByte() })
        }
        val uri = Uri.fromFile(clip)
        // A 10 s AAC recording as the platform's media classes report it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        // One mono AAC track at 44100 Hz whose 4096 sample bytes cycle through 0..99.
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(app, uri, null),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1),
            ByteArray(4096) { (it % 100).toByte() }
        )
        // The decoder copies each input buffer to its output unchanged, with 1024-byte buffers on
        // both sides.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })

        val viewModel = AudioTrimViewModel(AudioTrimmer(app), app)
        viewModel.loadAudio(uri)
        // loadAudio finishes asynchronously. The loop idles the main looper and sleeps 10 ms per
        // round until either info or an error appears, stopping after 500 rounds (about 5 s).
        repeat(500) {
            if (viewModel.uiState.value.audioInfo == null && viewModel.uiState.value.error == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(10_000L, viewModel.uiState.value.audioInfo?.durationMs)

        viewModel.updateTrimRange(3_000, 7_000)
        // getOrThrow turns a failed trim into a thrown exception, so the test fails with its
        // cause.
        val trimmed = viewModel.trimAudio().getOrThrow()

        assertEquals(SelectionRange(3_000, 7_000), viewModel.uiState.value.trimRange)
        // The span 7000 − 3000 gives 4000 ms.
        assertEquals(4_000L, trimmed.durationMs)
        assertTrue(File(trimmed.uri().path!!).length() > 0)
    }
}
