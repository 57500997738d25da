// Stands in for every backend the app calls, on one local port: the lit-video API (api.service.example),
// the account API (accountapi.vendor.example), the support centre (cbsapi.vendor-support.example), the IP
// lookup (api.provider.example), the payment create/confirm URLs and the cart page (order-api.shop.example),
// and Aliyun OSS PutObject, with GETs of the files it stores. The app reaches it through its base-URL
// setting, which keeps each call's path. Answers use the app's envelope {code, msg, data}.
package stubs

import com.google.gson.GsonBuilder
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

const val OK = 200
const val LOGIN_INVALID = 403
const val OUT_OF_POINTS = 1004

/** One call: its path, the form, query and multipart fields together, and the caller's headers. */
class Req(val raw: RecordedRequest) {
    val method: String = raw.method ?: "GET"
    val path: String = raw.requestUrl?.encodedPath ?: "/"
    val fields = HashMap<String, MutableList<String>>()
    val files = HashMap<String, Pair<String, ByteArray>>()
    val body: ByteArray = raw.body.readByteArray()

    init {
        raw.requestUrl?.let { url -> url.queryParameterNames.forEach { n -> fields.getOrPut(n) { ArrayList() } += url.queryParameterValues(n).map { it ?: "" } } }
        val type = raw.getHeader("Content-Type")?.toMediaTypeOrNull()
        if (method != "PUT" && type?.subtype == "x-www-form-urlencoded") {
            String(body).split('&').filter { it.isNotEmpty() }.forEach {
                val (n, v) = (it.split('=', limit = 2) + "").let { p -> decode(p[0]) to decode(p[1]) }
                fields.getOrPut(n) { ArrayList() } += v
            }
        } else if (type?.type == "multipart") {
            MultipartReader(Buffer().write(body), type.parameter("boundary")!!).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val cd = part.headers["Content-Disposition"] ?: continue
                    val name = Regex("name=\"([^\"]*)\"").find(cd)?.groupValues?.get(1) ?: continue
                    val fileName = Regex("filename=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    if (fileName != null) files[name] = fileName to bytes else fields.getOrPut(name) { ArrayList() } += String(bytes)
                }
            }
        }
    }

    fun f(name: String): String? = fields[name]?.firstOrNull()
    fun int(name: String, default: Int): Int = f(name)?.toIntOrNull() ?: default
    fun header(name: String): String? = raw.getHeader(name)

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
}

class Reply(val code: Int, val msg: String, val data: Any?)

/**
 * The server. [start] binds it (port 0 picks a free one); [baseUrl] is what the app's base-URL setting
 * gets. [country] is what the IP lookup answers; [jobMillis] is how long a job runs before its result.
 */
class StubServer(
    dir: File = File(System.getProperty("stubs.dir", "stubs")),
    var country: String = System.getProperty("stubs.country", "US"),
    var jobMillis: Long = System.getProperty("stubs.jobMillis", "3000").toLong(),
) : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }
    val baseUrl: String get() = server.url("/").toString().removeSuffix("/")
    val content = Content(dir, this)
    val accounts = Accounts(this)
    val jobs = Jobs(this)
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    fun start(port: Int = 0) = apply { server.start(port) }
    fun close() = server.shutdown()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        return try {
            route(Req(request))
        } catch (e: Exception) {
            json(Reply(500, e.toString(), null))
        }
    }

    private fun route(r: Req): MockResponse {
        if (r.method == "PUT") return content.putObject(r)
        content.serveFile(r)?.let { return it }
        if (r.path == "/cart/add") return content.cartPage(r)
        if (r.path.startsWith("/stub/")) return json(control(r))
        val reply = content.answer(r) ?: accounts.answer(r) ?: jobs.answer(r)
            ?: Reply(404, "no such endpoint: ${r.path}", null)
        return json(reply)
    }

    /** Control calls of the stand-in itself: they do what a back office or an inbox would. */
    private fun control(r: Req): Reply = when (r.path) {
        "/stub/points" -> {
            val acc = accounts.find(r.f("account") ?: "") ?: return Reply(410, "no such account", null)
            jobs.setBalance(acc, r.int("points", 0))
            Reply(OK, "success", jobs.usage(acc))
        }
        "/stub/pay" -> accounts.find(r.f("account") ?: "")?.let { acc ->
            accounts.pay(acc, r.f("order_no"), r.f("sku_id"), r.f("token"))?.let { Reply(OK, "success", it) }
        } ?: Reply(410, "no such account or order", null)
        "/stub/code" -> accounts.lastCode(r.f("email") ?: "")?.let { Reply(OK, "success", it) }
            ?: Reply(404, "no code sent to that address", null)
        "/stub/country" -> { country = r.f("country") ?: country; Reply(OK, "success", country) }
        else -> Reply(404, "no such control call", null)
    }

    fun json(reply: Reply): MockResponse = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(mapOf("code" to reply.code, "msg" to reply.msg, "data" to reply.data)))

    fun toJson(value: Any?): String = gson.toJson(value)
}

fun ok(data: Any?) = Reply(OK, "success", data)
fun fail(code: Int, msg: String) = Reply(code, msg, null)

/** One page of [list]: pages count from 1 (0 is read as 1). */
fun <T> page(list: List<T>, page: Int, size: Int): List<T> {
    val from = (maxOf(page, 1) - 1) * maxOf(size, 1)
    return if (from >= list.size) emptyList() else list.subList(from, minOf(list.size, from + maxOf(size, 1)))
}


/** Runs the stand-in on a port of this machine: `main [port]` (default 8765, or -Dstubs.port). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("stubs.port", "8765").toInt()
    val stub = StubServer().start(port)
    println("Stand-in server on ${stub.baseUrl}")
    CountDownLatch(1).await()
}
