package startup

import android.content.Context
import java.io.File

/** Makes the cache folders the recorder and the trimmer write their files into. */
object StorageInit {
    fun init(context: Context) {
        File(context.cacheDir, "recordings").mkdirs()
        File(context.cacheDir, "audio_trim").mkdirs()
    }
}
