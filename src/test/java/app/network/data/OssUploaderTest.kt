/*
 * Uploads a file through OssUploader against a MockWebServer that plays both sides of the
 * exchange. It serves the upload config for any request that is not a PUT, and it stores the body
 * of each PUT. The config names bucket media and a display domain. The test checks that the bytes
 * land under bucket and key, and that the returned URL is the display domain followed by the key.
 */
package app.network.data

import app.net.NetworkModule
import app.net.NetworkSettings
import com.alibaba.sdk.android.oss.common.utils.CRC64
import com.fennovia.data.net.NetworkDataSource
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import app.membership.client.ApiClient as MembershipApiClient

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OssUploaderTest {

    private val server = MockWebServer()
    private val stored = mutableMapOf<String, ByteArray>()

    @Before
    fun setUp() {
        // The STS config, then a PutObject store that answers with the CRC64 of what it got.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.method) {
                "PUT" -> {
                    val bytes = request.body.readByteArray()
                    // Bodies are kept by request path, so the PUT of key uploads/clip.bin to
                    // bucket media is found under /media/uploads/clip.bin.
                    stored[request.path!!] = bytes
                    val crc = CRC64().apply { update(bytes, bytes.size) }.value
                    // CRC64 returns a signed long, so Long.toUnsignedString is needed; a CRC with
                    // its top bit set would otherwise print as negative. The header carries the
                    // CRC of exactly the bytes received.
                    MockResponse().setHeader("x-oss-hash-crc64ecma", java.lang.Long.toUnsignedString(crc))
                        .setHeader("ETag", "\"e\"")
                }
                else -> MockResponse().setBody(
                    """{"code":200,"data":{"aliyun":{"SecurityToken":"st","AccessKeyId":"ak","AccessKeySecret":"sk",
                    "Expiration":"","Bucket":"media","Endpoint":"oss-test","ossShowDomain":"https://cdn.example/",
                    "TokenExpireTime":3600}}}"""
                )
            }
        }
        server.start()
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        server.shutdown()
    }

    @Test
    fun putStoresTheFileAndReturnsItsUrl() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val membership = MembershipApiClient.Builder().attach(app).baseUrl("https://account-api.example").appId("app").build()
        val service = NetworkModule.serviceClient(membership).retrofit.create(NetworkDataSource::class.java)
        // The initializer wraps every 256 bytes: 0 to 127, then -128 to -1, then again. That gives
        // 3000 bytes that vary.
        val file = File(app.cacheDir, "clip.bin").apply { writeBytes(ByteArray(3000) { it.toByte() }) }

        val url = OssUploader(service, app).uploadFile(file, "uploads/clip.bin")

        assertEquals("https://cdn.example/uploads/clip.bin", url)
        // The first request is the config fetch, so the uploader reads its settings before any
        // PUT.
        assertEquals("/lit-video/get-sls", server.takeRequest().path)
        assertEquals(3000, stored["/media/uploads/clip.bin"]?.size)
    }
}
