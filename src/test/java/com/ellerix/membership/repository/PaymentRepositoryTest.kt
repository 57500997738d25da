/*
 * Checks how PaymentRepository.confirmGooglePurchase turns the server's confirm reply into a
 * ConfirmGooglePurchaseResult. answer queues a success envelope in which only status changes. The
 * asserted mapping is: status 0 gives Accepted, and status 1 gives Confirmation with the order
 * data. Status 2 gives Confirmed, and so does an error envelope with code 500.
 */
package com.ellerix.membership.repository

import app.membership.client.ApiClient
import app.net.NetworkSettings
import com.ellerix.membership.api.bean.GooglePurchaseBean
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PaymentRepositoryTest {

    private val server = MockWebServer()
    private lateinit var repository: PaymentRepository
    /**
     * The purchase carries order o1 and product sku.month. The confirm form is expected to send
     * these as order_no and subscription_id.
     */
    private val purchase = GooglePurchaseBean(4.99, "USD", true, "o1", "gtoken", "sku.month")

    @Before
    fun setUp() {
        server.start()
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, server.url("/").toString())
        val client = ApiClient.Builder().attach(RuntimeEnvironment.getApplication())
            .baseUrl("https://account-api.example").appId("app").build()
        repository = PaymentRepository(client)
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        server.shutdown()
    }

    private fun answer(status: Int) = server.enqueue(MockResponse().setBody(
        """{"code":200,"data":{"status":$status,"order_no":"o1","sku_name":"Month","order_price":"4.99","is_subscribe":1}}"""
    ))

    @Test
    fun acceptedThenConfirmed() = runBlocking {
        answer(0)
        answer(1)

        assertEquals(ConfirmGooglePurchaseResult.Accepted, repository.confirmGooglePurchase(purchase))
        // Each call takes the next queued reply, so the first call saw status 0 and this one sees
        // status 1.
        val second = repository.confirmGooglePurchase(purchase)

        assertTrue(second is ConfirmGooglePurchaseResult.Confirmation)
        assertEquals("o1", (second as ConfirmGooglePurchaseResult.Confirmation).data?.orderNo)
        // takeRequest returns the earliest request, which is the first confirm call, so the path
        // and form checked here come from that call.
        val request = server.takeRequest()
        assertEquals("/api/v2/payment/confirm", request.path)
        val form = request.body.readUtf8()
        assertTrue(form.contains("order_no=o1") && form.contains("subscription_id=sku.month"))
    }

    @Test
    fun refusedPurchaseIsNotAConfirmation() = runBlocking {
        answer(2)
        assertEquals(ConfirmGooglePurchaseResult.Confirmed, repository.confirmGooglePurchase(purchase))

        server.enqueue(MockResponse().setBody("""{"code":500,"msg":"unpaid","data":null}"""))
        assertEquals(ConfirmGooglePurchaseResult.Confirmed, repository.confirmGooglePurchase(purchase))
    }
}
