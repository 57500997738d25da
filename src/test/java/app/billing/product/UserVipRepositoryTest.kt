/*
 * Checks the VIP state, subscription flag and points UserVipRepository reports after refreshing
 * from the StubServer. A guest is checked first, before and after a payment is reported for it. A
 * member then signs up and goes through the same two steps. Each check calls refresh and then
 * reads the first emission of vipInfoFlow.
 */
package app.billing.product

import android.app.Application
import app.billing.PurchaseGraph
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserVipRepositoryTest {

    private val stub = StubServer().start()
    private val graph = PurchaseGraph(stub)

    @After
    fun tearDown() = graph.close()

    /** State, subscription and points after the app's refresh from the stand-in. */
    private fun refreshed(): Triple<UserVipState, Boolean, Long> {
        // refresh runs on a worker thread while graph.await keeps the main looper turning for work
        // it posts.
        graph.await { graph.vip.refresh() }
        val info = runBlocking { graph.vip.vipInfoFlow.first() }
        return Triple(info.state, info.isSubscribed(), info.points)
    }

    @Test
    fun guestsAndMembersAreVipOnlyWithAServedPermission() {
        val guest = graph.guest()
        // A fresh guest starts as standard, unsubscribed, with 0 points.
        assertEquals(Triple(UserVipState.GuestStandardState, false, 0L), refreshed())
        // A payment is reported to the stub for the guest's code with the given sku id.
        graph.paid(guest, "sku_id" to "6014040")
        assertEquals(Triple(UserVipState.GuestVipState, true, 600L), refreshed())

        // Signing up a member replaces the guest, so the next refresh starts again from the
        // standard state with 0 points.
        graph.member("gil@example.com")
        assertEquals(Triple(UserVipState.MemberStandardState, false, 0L), refreshed())
        graph.paid("gil@example.com", "sku_id" to "6014038")
        assertEquals(Triple(UserVipState.MemberVipState, true, 12000L), refreshed())
    }
}
