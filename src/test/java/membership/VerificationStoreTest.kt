/*
 * Checks, with the Robolectric application as context, that the verification store keeps each
 * cool-down's last send time apart. Writing the cancel-account and change-notice-email times must
 * give back each value under its own key and leave the cancel-permission time at 0.
 */
package membership

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VerificationStoreTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eachCoolDownKeepsItsOwnLastSendTime() = runBlocking {
        // An unset time is expected to read as 0, so the later 1_000 can only come from the write
        // below.
        assertEquals(0L, VerificationStore.observeCancelAccountTime(context).first())

        VerificationStore.setCancelAccountTime(context, 1_000L)
        VerificationStore.setChangeNoticeEmailTime(context, 2_000L)

        assertEquals(1_000L, VerificationStore.observeCancelAccountTime(context).first())
        assertEquals(2_000L, VerificationStore.observeChangeNoticeEmailTime(context).first())
        assertEquals(0L, VerificationStore.observeCancelPermissionTime(context).first())
    }
}
