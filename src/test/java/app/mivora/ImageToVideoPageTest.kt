/*
 * Renders ImageToVideoPage with real client, repository and uploader objects, then taps Generate.
 * Nothing in the setup signs a user in or sets up points. The test expects the page to send the
 * user to the product page with source ImageToVideo instead of calling onImageVideo. The compose
 * rule is empty, so the page is hosted through showScreen.
 */
package app.mivora

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.avatar2.ImageUploadViewModel
import app.billing.product.VideoTranscoder
import app.billing.product.VideoUploader
import app.net.NetworkModule
import app.network.data.OssUploader
import app.res.ids.StringIds
import app.settleMainLooper
import app.showScreen
import com.fennovia.data.net.NetworkDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import app.membership.client.ApiClient as MembershipApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageToVideoPageTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = settleMainLooper()

    @Test
    fun aUserShortOfPointsIsSentToTheProductPageAndNoJobIsCreated() {
        val app = RuntimeEnvironment.getApplication()
        val client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        val accounts = AccountRepository(client)
        val uploader = VideoUploader(accounts, MembershipClient(client), OssUploader(service, app), VideoTranscoder(app, accounts), app)
        var product: String? = null
        var created = false
        showScreen {
            // The arguments are an index of 0, a file URI for the picture, the prompt, and the
            // duration as text. onImageVideo only sets created, so the last assert proves that no
            // job was started.
            ImageToVideoPage(0, "file:///tmp/face.png", "a cat", "10", ImageUploadViewModel(uploader, app),
                onProduct = { product = it }, onImageVideo = { _, _, _ -> created = true })
        }
        // The button is found by its string resource, so the test follows whatever text that
        // string holds.
        rule.onNodeWithText(app.getString(StringIds.generate)).performClick()
        rule.waitForIdle()

        assertEquals("ImageToVideo", product)
        assertFalse(created)
    }
}
