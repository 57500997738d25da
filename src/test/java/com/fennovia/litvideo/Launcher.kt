package com.fennovia.litvideo

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.startup.InitializationProvider
import app.net.NetworkSettings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import java.io.File
import java.lang.management.ManagementFactory
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Interactive app session on Robolectric against the stand-in server of stubs/, driven by stdin:
 *  printf 'tree\ntap Me\nshot target/x.png\nquit\n' | mvn -q test-compile exec:java */
fun main() {
    val stub = stubs.StubServer().start(System.getProperty("stubs.port")?.toInt() ?: 0)
    System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl)
    println("stand-in server at ${stub.baseUrl}")
    val result = JUnitCore().run(LauncherSession::class.java)
    stub.close()
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Android creates the manifest's startup provider (ProcessLifecycleOwner and the like) before the app; Robolectric does not. */
fun installStartupProviders(): InitializationProvider =
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.fennovia.litvideo.androidx-startup")

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LauncherSession {
    private val startup = installStartupProviders()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun session() {
        rule.waitForIdle()
        println("ready after ${System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().startTime} ms since JVM start")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            try {
                when (cmd) {
                    "tap" -> rule.onNodeWithText(arg).performClick()
                    "type" -> {
                        val focused = rule.onAllNodes(hasSetTextAction() and isFocused())
                        (if (focused.fetchSemanticsNodes().isNotEmpty()) focused else rule.onAllNodes(hasSetTextAction()))[0].performTextInput(arg)
                    }
                    "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                    "tree" -> println(rule.onRoot(useUnmergedTree = true).printToString())
                    "shot" -> {
                        val view = rule.activity.window.decorView
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
                        File(arg).apply { absoluteFile.parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        // A software draw sends the blur library (haze) down its RenderScript path, which finds no
                        // surface under the host; the picture is already written, so its failure is only reported.
                        runCatching { rule.waitForIdle() }.onFailure { println("note shot: $it") }
                    }
                    "quit" -> break
                    "" -> continue
                    else -> throw IllegalArgumentException("commands: tap|type|back|tree|shot <file.png>|quit")
                }
                rule.waitForIdle()
                println("ok $cmd")
            } catch (e: Throwable) {
                println("error $cmd: " + e.toString().lineSequence().take(3).joinToString(" / "))
            }
        }
    }
}
