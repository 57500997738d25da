package com.fennovia.litvideo

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.network.data.VideoJob
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

/** The app as it starts from its manifest (LitVideoApplication, Hilt, MainActivity) against the stand-in server. */
abstract class AppStart {
    private val host = prepareHost()

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        // The app reads the network setting as it starts, before the test's own fields are made.
        lateinit var stub: StubServer
        @BeforeClass @JvmStatic fun startStub() { stub = standIn() }
        @AfterClass @JvmStatic fun stopStub() = stub.close()
    }

    fun waitFor(text: String, or: String = text) =
        rule.waitUntil(180_000) { rule.onAllNodes(hasText(text) or hasText(or)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The first start shows the guide, then (for a user without a subscription) the launch product page;
     * back from it lands on home with its tools. A later start skips the guide.
     */
    fun toHome() {
        waitFor("Skip", or = "Buy now")
        if (rule.onAllNodes(hasText("Skip")).fetchSemanticsNodes().isNotEmpty()) rule.onNodeWithText("Skip").performClick()
        waitFor("Buy now")
        rule.pressBack()
        waitFor("Image to Video")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest : AppStart() {
    @Test fun startsOnHomeAndOpensDeepLinksAndJobResults() {
        toHome()
        waitFor("Sea") // the served home list

        // A deep link to a template opens its page once the start-up session is over.
        rule.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("litvideo://app/activity-info?type=6&id=201")))
        waitFor("Avatar")
        rule.pressBack()
        waitFor("Image to Video")

        // The library's and home's action codes each open their own tab.
        rule.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("litvideo://app/activity-info?type=4")))
        waitFor("My Library")
        rule.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("litvideo://app/activity-info?type=3")))
        rule.waitUntil(180_000) { rule.onAllNodes(hasText("My Library")).fetchSemanticsNodes().isEmpty() }

        // A finished job's notification brings its result: the preview opens, and back returns home.
        val result = VideoJob.VideoResult(1, "Sea at dawn", null, 200, 7L, null, "${stub.baseUrl}/media/sample.mp4")
        rule.newIntent(Intent().putExtra("jump_page", 2).putExtra("result", result))
        waitFor("Sea at dawn")
        rule.pressBack()
        waitFor("Image to Video")
        rule.onNodeWithText("Sea at dawn").assertDoesNotExist()
    }
}
