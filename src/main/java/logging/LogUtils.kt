package logging

import timber.log.Timber

/**
 * The app's logging entry point. Lines go through Timber, so LogManager's file tree (and the debug
 * tree in debug builds) receives them.
 */
object LogUtils {

    private const val DEFAULT_TAG = "LitVideoLog"

    /** A logger writing under [tag]. */
    class TaggedLogger(private val tag: String) {
        fun log(message: String) = Timber.tag(tag).i(message)
        fun d(message: String) = Timber.tag(tag).d(message)
        fun info(message: String) = Timber.tag(tag).i(message)
        fun e(message: String) = Timber.tag(tag).e(message)
        fun error(message: String) = Timber.tag(tag).e(message)
    }

    fun tag(tag: String) = TaggedLogger(tag)

    fun getLogger(tag: String) = TaggedLogger(tag)

    fun log(message: String) = tag(DEFAULT_TAG).log(message)

    fun info(message: String) = tag(DEFAULT_TAG).info(message)

    fun e(message: String) = tag(DEFAULT_TAG).e(message)

    /**
     * Runs [block] with the attempt number (1..[times]) until it returns; a failed attempt is
     * logged, and the last failure is thrown.
     */
    inline fun <T> retry(times: Int, block: (attempt: Int) -> T): T {
        var attempt = 1
        while (true) {
            try {
                return block(attempt)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException || attempt >= times) throw e
                e("attempt $attempt/$times failed: ${e.message}")
                attempt++
            }
        }
    }
}
