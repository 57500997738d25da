/*
 * Checks two groups of support code under Robolectric. The first test checks that lines logged
 * through Timber after LogManager.init land in the app's log file. The second checks that the
 * string crypto, MD5 and form-signing helpers give stable results. The logging test undoes init in
 * its finally block, because Timber's planted trees are global and would otherwise reach later
 * tests.
 */
package app.logging

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import app.support.decrypt
import app.support.encrypt
import app.support.signForm
import app.support.md5
import app.support.toHex
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import timber.log.Timber
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogManagerTest {

    @Test
    fun logLinesReachTheLogFileOnFlush() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        LogManager.init(context, false)
        try {
            Timber.tag("Test").w("first line")
            Timber.tag("Test").i("second line")
            val path = LogManager.getLogFilePath()!!
            val text = File(path).readText()
            // The file text is used as the failure message, so a miss shows what was written. No
            // flush is called here, so both lines must already be on disk when the file is read.
            assertTrue(text, text.contains("first line") && text.contains("second line"))
            assertEquals(File(context.filesDir, "logs/log.txt").path, path)
        } finally {
            LogManager.shutdown()
            Timber.uprootAll()
        }
    }

    @Test
    fun encryptRoundTripsAndSignsAreStable() {
        val secret = "hello, world".encrypt("key")
        assertNotEquals("hello, world", secret)
        assertEquals("hello, world", secret.decrypt("key"))
        // The expected value is the standard MD5 of abc, so the extension and SignatureHelper must
        // agree with each other and with it.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", "abc".md5().toHex())
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignatureHelper.md5("abc"))
        // Form fields are signed in key order, so the order they were added in does not matter.
        val a = FormBody.Builder().add("b", "2").add("a", "1").build()
        val b = FormBody.Builder().add("a", "1").add("b", "2").build()
        assertEquals(a.signForm(), b.signForm())
        // The signature is 32 characters long, the same length as the hex digest checked above.
        assertEquals(32, a.signForm().length)
    }
}
