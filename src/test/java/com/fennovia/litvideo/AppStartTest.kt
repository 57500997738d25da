package com.fennovia.litvideo

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import app.net.NetworkSettings
import app.network.data.VideoJob
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

/** The app as it starts from its manifest (LitVideoApplication, Hilt, MainActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    private val stub = StubServer().start(0).also { System.setProperty(NetworkSettings.BASE_URL_PROPERTY, it.baseUrl) }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun stop() = stub.close()

    private fun waitFor(text: String) = rule.waitUntil(30_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun newIntent(intent: Intent) = rule.runOnUiThread {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent)
    }

    @Test fun startsOnHomeAndOpensAJobResult() {
        // The first start shows the guide (skipping it lands on home with its tools); a later one opens on home.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Skip") or hasText("Image to Video")).fetchSemanticsNodes().isNotEmpty() }
        if (rule.onAllNodes(hasText("Skip")).fetchSemanticsNodes().isNotEmpty()) rule.onNodeWithText("Skip").performClick()
        waitFor("Image to Video")

        // A finished job's notification brings its result: the preview opens, and back returns home.
        val result = VideoJob.VideoResult(1, "Sea at dawn", null, 200, 7L, null, "${stub.baseUrl}/media/sample.mp4")
        newIntent(Intent().putExtra("jump_page", 2).putExtra("result", result))
        waitFor("Sea at dawn")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("Image to Video")
        rule.onNodeWithText("Sea at dawn").assertDoesNotExist()
    }
}
