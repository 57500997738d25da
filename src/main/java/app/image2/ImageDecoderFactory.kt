/*
 * Lets Coil decode GIFs and nothing else. It checks the source header and returns null for other
 * formats, which under Coil's factory contract lets another decoder take the image. A matched GIF
 * goes to the ImageDecoder-backed decoder on Android P and newer, and to GifDecoder on older
 * releases. allowHardware is passed to either one.
 */
package app.image2

import android.os.Build
import coil.ImageLoader
import coil.decode.DecodeUtils
import coil.decode.Decoder
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.isGif
import coil.fetch.SourceResult
import coil.request.Options

class ImageDecoderFactory(private val allowHardware: Boolean = true) :
    Decoder.Factory {

    override fun create(
        result: SourceResult,
        options: Options,
        imageLoader: ImageLoader
    ): Decoder? {
        if (!DecodeUtils.isGif(result.source.source())) return null
        // The platform ImageDecoder exists only from API 28 (P), so older devices need the
        // separate GIF decoder.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoderDecoder(result.source, options, allowHardware)
        } else {
            GifDecoder(result.source, options, allowHardware)
        }
    }
    /**
     * Equality and hash depend only on the class, so any two instances compare equal, whatever
     * allowHardware they hold.
     */
    override fun equals(other: Any?) = other is ImageDecoderFactory
    override fun hashCode() = ImageDecoderFactory::class.java.hashCode()
}
