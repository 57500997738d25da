package com.fennovia.litvideo

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import app.net.NetworkSettings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.lang.management.ManagementFactory
import java.net.URLConnection
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ContentProviderController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.DeferredLinkStandIn
import stubs.FacebookStandIn
import stubs.GoogleSignInStandIn

/** Interactive app session on Robolectric against the stand-in server of stubs/, driven by stdin:
 *  printf 'tree\ntap Me\nshot target/x.png\nquit\n' | mvn -q test-compile exec:java */
fun main() {
    val stub = standIn(System.getProperty("stubs.port")?.toInt() ?: 0)
    println("stand-in server at ${stub.baseUrl}")
    val result = JUnitCore().run(LauncherSession::class.java)
    stub.close()
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Starts the stand-in server of stubs/ on [port] (0 picks a free one) and points the app's network setting at it. */
fun standIn(port: Int = 0) = stubs.StubServer().start(port).also { System.setProperty(NetworkSettings.BASE_URL_PROPERTY, it.baseUrl) }

/**
 * The host's part at a start: Android creates every provider of the manifest (androidx startup, the Facebook
 * SDK, …) before the app, which Robolectric does not; with no Play services on the host, binding their
 * advertising-id service fails, where Robolectric would accept the binding and never connect it; and the host
 * has no RenderScript (its allocations get no surface), so the blur library (haze) is told so, as it tells
 * itself when RenderScript fails to start, and a software draw (`shot`) blurs with its scrim instead.
 */
fun prepareHost() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
    Class.forName("dev.chrisbanes.haze.RenderScriptBlurEffect").getDeclaredField("isEnabled").apply { isAccessible = true }.setBoolean(null, false)
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        ContentProviderController.of(Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).create(it)
    }
}

/** The host's part between a person's actions: time passes on the app's clocks and its main looper runs. */
fun AndroidComposeTestRule<*, *>.pass(millis: Long) {
    val end = System.currentTimeMillis() + millis
    do {
        mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}

/** An intent for the running activity (a link, a notification's), as Android hands it to a single-top one. */
fun AndroidComposeTestRule<*, out ComponentActivity>.newIntent(intent: Intent) =
    runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent) }

/** The back key, to the top window: a sheet or dialog before the activity. */
fun AndroidComposeTestRule<*, *>.pressBack() = (onAllNodes(isRoot()).onLast().fetchSemanticsNode().root as View).rootView.let { top ->
    runOnUiThread { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { top.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
}

/** A picked file as a device's picker hands it: a content Uri of authority [PICKER] (its path is the file's) whose
 *  provider gives its bytes, its name and size, and its type by its extension. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.path)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { File(uri.path!!).let { addRow(arrayOf(it.name, it.length())) } }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

const val PICKER = "picker"

/**
 * The host's media classes know a picked MPEG-4 audio file as a device's decode it: its duration (its `mvhd` box's
 * duration over timescale, 32-bit fields in version 0, 64-bit times in version 1) for the metadata retriever, its
 * bytes as an AAC track for the extractor, and an AAC decoder that hands them on as samples.
 */
fun knowAudio(uri: Uri, bytes: ByteArray) {
    val at = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd") + 4
    val box = ByteBuffer.wrap(bytes)
    val millis = if (bytes[at] == 1.toByte()) box.getLong(at + 24) * 1000 / box.getInt(at + 20) else box.getInt(at + 16) * 1000L / box.getInt(at + 12)
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(uri.toString()), MediaMetadataRetriever.METADATA_KEY_DURATION, millis.toString())
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(uri.toString()), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), bytes)
    ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w360dp-h640dp-xhdpi",
    shadows = [DeferredLinkStandIn::class, GoogleSignInStandIn::class, FacebookStandIn::class],
    instrumentedPackages = ["com.facebook.applinks", "com.facebook.GraphRequest", "com.google.android.gms.auth.api.identity"]
)
class LauncherSession {
    private val host = prepareHost()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private var toast: Any? = null
    private val notifications = mutableListOf<Notification>()
    private var serviceId = 0
    private val pickerFiles = Robolectric.setupContentProvider(PickedFiles::class.java, PICKER)
    private var answeredSender: Any? = null

    private fun showToast() =
        ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { toast = it; println("toast: ${ShadowToast.getTextOfLatestToast()}") }

    /** Shows a new toast and notification, and starts the services the app asked for, as Android would: an intent for
     *  MainActivity (a notification's) reaches the running one (it is single-top), another app's activity is printed. */
    private fun host() {
        showToast()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.filter { it !in notifications }.forEach {
            notifications += it
            println("notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        generateSequence { app.nextStartedActivity }.toList().asReversed().forEach {
            if (it.component?.className == MainActivity::class.java.name) rule.newIntent(it)
            else println("activity: " + listOfNotNull(it.action, it.dataString ?: it.component?.className ?: it.type).joinToString(" "))
        }
        generateSequence { app.nextStartedService }.filter { it.component != null }.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, ++serviceId)
        }
    }

    /**
     * Answers the screen of another app that the app waits on (a picker, a sign-in prompt) with [resultCode], as Android
     * hands its result back: the intent sender launched last (Google's account prompt), else the next activity started
     * for a result. [data] makes the answer from that activity's intent (null for an intent sender). False if none is open.
     */
    private fun answerPrompt(resultCode: Int, data: (Intent?) -> Intent?): Boolean {
        val activity: Activity = rule.activity
        val sender = shadowOf(activity).lastIntentSenderRequest?.takeIf { it !== answeredSender }
        if (sender != null) {
            val answer = data(null)
            answeredSender = sender
            rule.runOnUiThread { rule.activity.activityResultRegistry.dispatchResult(sender.requestCode, resultCode, answer) }
            return true
        }
        val request = shadowOf(activity).peekNextStartedActivityForResult() ?: return false
        val answer = data(request.intent)
        shadowOf(activity).nextStartedActivityForResult
        rule.runOnUiThread { shadowOf(activity).receiveResult(request.intent, resultCode, answer) }
        return true
    }

    /** The nodes [preferred] matches, else those [any] matches. */
    private fun preferring(preferred: SemanticsMatcher, any: SemanticsMatcher): SemanticsNodeInteractionCollection =
        rule.onAllNodes(preferred).takeIf { it.fetchSemanticsNodes().isNotEmpty() } ?: rule.onAllNodes(any)

    private fun textField() = preferring(hasSetTextAction() and isFocused(), hasSetTextAction())

    /** Scrolls a node below the fold up to the middle of the screen, as a person would before tapping it. */
    private fun scrollTo(node: SemanticsNodeInteraction) {
        val target = node.fetchSemanticsNode()
        val height = rule.activity.window.decorView.height
        val bottom = target.positionInRoot.y + target.size.height
        if (bottom <= height) return
        val scrollable = generateSequence(target.parent) { it.parent }.firstOrNull { SemanticsActions.ScrollBy in it.config } ?: return
        rule.runOnUiThread { scrollable.config[SemanticsActions.ScrollBy].action?.invoke(0f, bottom - height / 2f) }
        rule.pass(1000)
    }

    /** Scrolls the lazy lists down an item at a time, as a person would, until a node [matcher] matches is composed. */
    private fun composeBelowFold(matcher: SemanticsMatcher) {
        val lists = rule.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        for (list in lists.fetchSemanticsNodes()) for (index in 1..Int.MAX_VALUE) {
            if (rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()) return
            if (runCatching { rule.runOnUiThread { list.config[SemanticsActions.ScrollToIndex].action?.invoke(index) } }.isFailure) break
            rule.pass(300)
        }
    }

    @Test fun session() {
        // A toast the app shows as it ends its process stays on screen, as Android's system shows it.
        Runtime.getRuntime().addShutdownHook(thread(start = false) { showToast() })
        rule.waitForIdle()
        rule.mainClock.autoAdvance = false
        println("ready after ${System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().startTime} ms since JVM start")
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) { System.`in`.bufferedReader().forEachLine(lines::put); lines.put("quit") }
        while (true) {
            val line = lines.poll(50, TimeUnit.MILLISECONDS)?.trim()
            if (line == null) { rule.pass(50); host(); continue }
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            try {
                when (cmd) {
                    "tap" -> if (arg.startsWith("@")) {
                        val (x, y) = arg.drop(1).split(',').map { it.trim().toFloat() }
                        rule.onAllNodes(isRoot()).onLast().performTouchInput { click(Offset(x, y)) }
                    } else {
                        // The control a person means: the first one with that label that reacts to a tap, else the first one.
                        val named = hasText(arg) or hasContentDescription(arg)
                        composeBelowFold(named)
                        preferring(named and hasClickAction(), named)[0].also(::scrollTo).performClick()
                    }
                    "type" -> textField()[0].performTextInput(arg)
                    "clear" -> textField()[0].performTextClearance()
                    "pick" -> {
                        val uri = Uri.fromFile(File(arg).absoluteFile).buildUpon().scheme(ContentResolver.SCHEME_CONTENT).authority(PICKER).build()
                        if (pickerFiles.getType(uri) == "audio/mp4") knowAudio(uri, File(arg).readBytes())
                        check(answerPrompt(Activity.RESULT_OK) { Intent().setData(uri) }) { "no picker is open" }
                    }
                    // The account a person picks in Google's prompt or logs in with on Facebook's login screen.
                    "account" -> {
                        val (email, name) = arg.substringBefore(' ') to arg.substringAfter(' ', arg.substringBefore('@'))
                        check(answerPrompt(Activity.RESULT_OK) { it?.let { FacebookStandIn.login(it, email, name) } ?: GoogleSignInStandIn.account(email, name) }) { "no sign-in is open" }
                    }
                    // A link opened in another app (a browser, a message).
                    "open" -> rule.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                    "wait" -> rule.pass((arg.toDouble() * 1000).toLong())
                    // Another app's screen the app waits on is cancelled first.
                    "back" -> if (!answerPrompt(Activity.RESULT_CANCELED) { null }) rule.pressBack()
                    "tree" -> println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
                    "shot" -> {
                        // Every window (a dialog or sheet is one of its own) at its place on the screen, the top one last.
                        val windows = rule.onAllNodes(isRoot()).fetchSemanticsNodes().map { (it.root as View).rootView }.distinct()
                        val screen = rule.activity.window.decorView
                        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                        val draw = { windows.forEach { val at = IntArray(2).also(it::getLocationOnScreen); it.draw(Canvas(bitmap).apply { translate(at[0].toFloat(), at[1].toFloat()) }) } }
                        // A device draws every frame; here the windows are drawn only for a shot, and an image that takes its
                        // size from its first draw (Coil's painters) loads after it: draw, let it load, draw again.
                        rule.runOnUiThread(draw)
                        rule.pass(1000)
                        rule.runOnUiThread(draw)
                        File(arg).apply { absoluteFile.parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                    "notification" -> notifications.last().contentIntent.send()
                    "quit" -> break
                    "" -> continue
                    else -> throw IllegalArgumentException("commands: tap <text>|tap @x,y|type <text>|clear|pick <file>|account <e-mail> [name]|open <uri>|wait <seconds>|back|notification|tree|shot <file.png>|quit")
                }
                rule.pass(300)
                println("ok $cmd")
            } catch (e: Throwable) {
                println("error $cmd: " + e.stackTraceToString().lineSequence().takeWhile { "LauncherSession" !in it }.take(12).joinToString("\n"))
            }
            host()
        }
    }
}
