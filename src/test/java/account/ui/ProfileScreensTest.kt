/*
 * Drives the profile screen and its editors, deletion with an emailed code, the refusal for a
 * subscribed account, log-out, feedback with pictures, and the gender, birthday and avatar
 * editors, each against a fresh StubServer. setUp builds one membership ApiClient, shared by
 * AccountRepository and MediaRepository, then logs out and registers the test address. Tests act
 * through the UI and check both what the screen shows and what the stub recorded. openProfile
 * hosts a small state-switched navigation whose current screen a test can poll, and pick answers
 * the picture picker the screen launched.
 */
package account.ui

import account.birthday.BirthdayScreen
import account.birthday.BirthdayViewModel
import account.birthday.ChangeBirthdayDialog
import account.birthday.ChangeGenderDialog
import account.birthday.ChangeGenderViewModel
import account.birthday.LogoutConfirmDialog
import account.birthday.LogoutViewModel
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.account.data.AccountRepository
import app.account.data.ImageUploader
import app.account.data.MembershipClient
import app.logging.ChannelResolver
import app.net.NetworkModule
import app.net.NetworkSettings
import app.network.data.MediaRepository
import app.settleMainLooper
import app.showScreen
import com.facebook.internal.FacebookInitProvider
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
import stubs.StubServer
import app.membership.client.ApiClient as MembershipApiClient

/** The profile and its editors, log-out and account deletion, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileScreensTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val stub = StubServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private val email = "cara@example.com"
    private lateinit var client: MembershipApiClient
    private lateinit var accounts: AccountRepository
    private lateinit var media: MediaRepository
    /**
     * Set by show and read by pick, which needs the activity that launched the picker.
     */
    private lateinit var activity: ComponentActivity

    @Before
    fun setUp() {
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        client = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java)
        media = MediaRepository(MembershipClient(client), service, client, CachedDataStore(app, Gson()), ChannelResolver(app), app)
        accounts = AccountRepository(client)
        // Logs out before registering, so registration does not run under a session still stored
        // from an earlier test of this process. check throws if registration fails, aborting
        // setup.
        runBlocking {
            client.logout()
            check(accounts.register(email, "secret1", "", "").isSuccess)
        }
    }

    @After
    fun tearDown() {
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    private fun text(id: Int) = app.getString(id)
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Waits, running what the view models post to the main looper (the rule's wait leaves those queued). */
    private fun waitFor(millis: Long = 5_000, done: () -> Boolean) = rule.waitUntil(millis) { shadowOf(getMainLooper()).idle(); done() }
    /**
     * Requiring a click action keeps a plain label with the same text from matching; it fails if
     * no node or more than one node matches.
     */
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Scrolls the node into view before clicking, for entries further down the scrolling profile.
     */
    private fun scrollAndTap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** The member as the app has stored it. */
    private fun saved() = runBlocking { accounts.memberFlow.first() }

    private fun show(content: @Composable () -> Unit) {
        activity = showScreen(content)
    }

    /** Answers the picture picker that the screen started with [picture]. */
    private fun pick(picture: File) {
        // Lets the click that opened the picker finish, so the started activity is recorded. If
        // none was started, pick is null and the next line throws.
        rule.waitForIdle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    /** The profile and the screens it opens, switched the way the account graph navigates between them. */
    private fun openProfile(): () -> String {
        // Compose state, so each callback's assignment recomposes the when below into the matching
        // route. Values with no branch, such as left and deleted, show nothing.
        var screen by mutableStateOf("profile")
        show {
            when (screen) {
                "profile" -> InformationScreenRoute(
                    onCancelAccount = { screen = "delete" }, onBack = { screen = "left" },
                    onChangeCountry = { screen = "country" },
                    onChangeFirstName = { screen = ChangeInfoType.ChangeFirstName.type },
                    onChangeLastName = {}, onChangeAddress = {}, onChangeNoticeEmail = { screen = "notice" },
                    onCancelAccountHasSubPermission = { screen = "subscribed:$it" }, cancelSuccess = {},
                    viewModel = remember { MembershipViewModel(accounts, app) },
                )
                // The same type string selects this branch and is passed to the route as its first
                // argument.
                ChangeInfoType.ChangeFirstName.type -> ChangeNameOrAddressScreenRoute(
                    screen, remember { AccountViewModel(accounts) }, onCancel = { screen = "profile" })
                "notice" -> ChangeNotificationEmailScreenRoute(remember { EmailVerifyViewModel(accounts, app) }, onBack = { screen = "profile" })
                "country" -> ChangeCountryScreenRoute(remember { CountrySelectViewModel(accounts) }, onCancel = { screen = "profile" })
                "delete" -> CancelAccountScreenRoute(
                    remember { CancelAccountViewModel(app, accounts, media) },
                    onBack = { screen = "profile" }, onCancelAccountSuccess = { screen = "deleted" })
                else -> if (screen.startsWith("subscribed:")) BirthdayScreen(screen.removePrefix("subscribed:"), onBack = { screen = "profile" })
            }
        }
        // Waits for the address to appear, so each test starts from a profile with the member
        // loaded.
        waitFor { shown(email) }
        // Returns a getter rather than the value, so waits can poll the screen after callbacks
        // change it.
        return { screen }
    }

    @Test
    fun theNameAndTheCountryAreChangedFromTheProfile() {
        val screen = openProfile()
        scrollAndTap(text(account.R.string.information_first_name))
        rule.onNode(hasSetTextAction()).performTextReplacement("Cara")
        tap(text(account.R.string.save))
        // Waits for both the return to the profile and the new name on it.
        waitFor { screen() == "profile" && shown("Cara") }

        scrollAndTap(text(account.R.string.change_country_title))
        waitFor { shown("Germany") }
        tap("Germany")
        tap(text(account.R.string.save))
        waitFor { screen() == "profile" && shown("Germany") }

        // The stub's stored fields show the edits reached it; the picked country is saved as its
        // code, DE.
        val saved = stub.accounts.find(email)!!.fields
        assertEquals("Cara", saved["first_name"])
        assertEquals("DE", saved["country_code"])
    }

    @Test
    fun anAccountIsDeletedWithTheCodeSentToItsAddress() {
        val screen = openProfile()
        scrollAndTap(text(account.R.string.cancel_title))
        waitFor { screen() == "delete" && shown(text(account.R.string.get_code)) }
        scrollAndTap(text(account.R.string.get_code))
        // Polls until the stub has recorded a code for the address; that code is typed next.
        waitFor { stub.accounts.lastCode(email) != null }

        rule.onNode(hasSetTextAction()).performTextInput(stub.accounts.lastCode(email)!!)
        scrollAndTap(text(account.R.string.cancel_submit))
        // Restricted to nodes inside a dialog, so only the confirmation's own button matches.
        rule.onNode(hasText(text(account.R.string.cancel_confirm)) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitFor { screen() == "deleted" }

        // Both sides must be cleared: the stub no longer has the account, and the app's stored
        // user is null.
        assertNull(stub.accounts.find(email))
        assertNull(runBlocking { accounts.userFlow.first() })
    }

    @Test
    fun aSubscribedAccountIsNotDeleted() {
        // With the stub's account flagged as subscribed, the deletion entry is expected to report
        // the address through onCancelAccountHasSubPermission. It should not open the deletion
        // screen.
        stub.accounts.find(email)!!.subscribed = true
        val screen = openProfile()
        scrollAndTap(text(account.R.string.cancel_title))
        waitFor { screen() == "subscribed:$email" }
        rule.onNodeWithText(email, substring = true).assertExists()
        assertNotNull(stub.accounts.find(email))
    }

    @Test
    fun loggingOutForgetsTheUser() {
        // The Facebook SDK is started by its provider, as the platform does from the manifest.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // Null until the dialog reports, so the wait can tell "no answer yet" from false.
        var result: Boolean? = null
        showScreen {
            LogoutConfirmDialog(remember { LogoutViewModel(media) }, showDialog = true) { result = it }
        }
        rule.onNode(hasText(text(account.R.string.confirm)) and hasClickAction()).performClick()
        waitFor { result != null }
        assertEquals(true, result)
        assertNull(runBlocking { accounts.userFlow.first() })
    }

    @Test
    fun feedbackWithAPictureReachesTheSupportCentre() {
        var left = false
        show {
            FeedBackScreenRoute(onBack = { left = true }, type = null, email = email,
                vm = remember { FeedbackViewModel(ImageUploader(client), accounts, MembershipClient(client), app) })
        }
        tap(text(account.R.string.feedback_select_problem_type))
        rule.onNode(hasText(text(account.R.string.confirm)) and hasClickAction()).performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("The video never finishes")

        // An empty slot is taken to be a clickable node with no text, description or text input;
        // onLast below takes the last such node each round.
        val emptySlot = SemanticsMatcher("an empty picture slot") {
            it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
                !it.config.contains(SemanticsProperties.ContentDescription) && !it.config.contains(SemanticsActions.SetText)
        }
        // Two pictures of the same name from different folders each reach the support centre.
        for ((folder, size) in listOf("a" to 3, "b" to 5)) {
            rule.onAllNodes(emptySlot).onLast().performScrollTo().performClick()
            // Each file holds plain bytes of the given size in its own folder, created first. The
            // sizes 3 and 5 tell the uploads apart later.
            pick(File(app.cacheDir, "$folder/shot.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) })
        }

        scrollAndTap(text(account.R.string.feedback_submit))
        // Submission counts as done once the screen calls onBack.
        waitFor(10_000) { left }
        val question = stub.accounts.questions.single()
        assertEquals(email, question["customer_email"])
        assertEquals(text(account.R.string.feedback_type_1), question["title"])
        // Pulls from the stored files JSON each file_url whose entry is named shot.png.
        val pictures = Regex("\"file_url\":\"([^\"]+)\",\"file_name\":\"shot.png\"").findAll(question["files"]!!)
        // The sizes read back from the stub's content store must be exactly 3 and 5. A single
        // upload, or two URLs holding the same file, would leave one size in the set.
        assertEquals(setOf(3L, 5L), pictures.map { stub.content.size(it.groupValues[1]) }.toSet())
    }

    @Test
    fun theNoticeEmailIsChangedWithTheCodeSentToIt() {
        val screen = openProfile()
        scrollAndTap(text(account.R.string.change_notification_email_title))
        rule.onNodeWithText(text(account.R.string.new_notification_email_hint)).performTextInput("news@example.com")
        tap(text(account.R.string.get_code))
        waitFor { stub.accounts.lastCode("news@example.com") != null }
        rule.onNodeWithText(text(account.R.string.verify_code)).performTextInput(stub.accounts.lastCode("news@example.com")!!)
        tap(text(account.R.string.change_notification_email_confirm))
        waitFor { screen() == "profile" && shown("news@example.com") }
        assertEquals("news@example.com", stub.accounts.find(email)!!.noticeEmail)
    }

    @Test
    fun theGenderPickedIsSaved() {
        // Loads the member into the repository first, so the dialog and saved() start from the
        // stub's record.
        runBlocking { accounts.fetchMemberInfo() }
        show { ChangeGenderDialog(isShown = true, remember { ChangeGenderViewModel(accounts) }) {} }
        tap(text(account.R.string.gender_code_1))
        // Polls the app's stored member until it holds gender "1", then checks the stub received
        // the same code.
        waitFor { saved()?.gender == "1" }
        assertEquals("1", stub.accounts.find(email)!!.fields["gender"])
    }

    @Test
    fun theBirthdayConfirmedIsSaved() {
        runBlocking { accounts.fetchMemberInfo() }
        show { ChangeBirthdayDialog(show = true, onBack = {}, viewModel = remember { BirthdayViewModel(accounts) }) }
        // No birthday yet: the picker starts at today, which confirming keeps.
        tap(text(account.R.string.confirm))
        val today = LocalDate.now().toString()
        waitFor { saved()?.birthday == today }
        assertEquals(today, stub.accounts.find(email)!!.fields["birthday"])
    }

    @Test
    fun anAvatarPickedOnTheProfileIsUploaded() {
        openProfile()
        // The avatar is found as a clickable node inside the scrolling profile that has no text;
        // the match must be unique.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasScrollAction()) and
            SemanticsMatcher("no text") { !it.config.contains(SemanticsProperties.Text) }).performClick()
        val picture = File(app.cacheDir, "face.png")
        // A real 8 by 8 RGB PNG is written here, unlike the raw bytes of the feedback test.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture)
        pick(picture)
        waitFor(10_000) { saved()?.headPhoto != null }
        val url = stub.accounts.find(email)!!.fields["head_photo"]
        // The stub's stored URL must lie under its avatar files and equal the app's stored copy.
        assertTrue(url!!.contains("/files/avatar/"))
        assertEquals(url, saved()?.headPhoto)
    }
}
