// Stands in for the lit-video backend's content (home lists, banners, pop-ups, what's new, gallery classes
// and templates, voices, model lists, video config, points rules), read from stubs/content.json, for the
// IP lookup of api.provider.example, for the cart page of order-api.shop.example, and for the file hosts:
// Aliyun OSS PutObject and the stored files and stubs/media served back (with Range).
package stubs

import com.alibaba.sdk.android.oss.common.utils.CRC64
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class Content(private val dir: File, private val stub: StubServer) {
    private val text = File(dir, "content.json").readText()
    private val stored = LinkedHashMap<String, ByteArray>()

    /** The data file with {base} filled in with the server's own address. */
    private fun doc(): JsonObject = JsonParser.parseString(text.replace("{base}", stub.baseUrl)).asJsonObject
    private fun arr(name: String): List<JsonObject> = doc().getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.s(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    fun templates() = arr("templates")
    fun template(id: String?) = templates().firstOrNull { it.s("id") == id }
    fun cost(endpoint: String): Int = doc().getAsJsonObject("costs").get(endpoint)?.asInt ?: 0
    fun sku(id: String?) = arr("skus").firstOrNull { it.s("sku_id") == id }
    fun country(code: String?) = arr("countries").firstOrNull { it.s("code") == code }?.s("title")
    private fun ofClass(pick: (JsonObject) -> Boolean): List<JsonObject> {
        val codes = arr("classes").filter(pick).map { it.s("code") }.toSet()
        return templates().filter { it.s("class") in codes }
    }

    fun answer(r: Req): Reply? = when (r.path) {
        "/lit-video/v2/get-home-list" -> ok(arr("classes").map { c ->
            mapOf("code" to c.s("code"), "name" to c.s("name"), "name_en" to c.s("name_en"), "list_type" to c.get("list_type"),
                "id" to c.s("id"), "video_list" to templates().filter { it.s("class") == c.s("code") })
        })
        "/lit-video/redeem-code-rule" -> ok(doc().get("points_rules"))
        "/lit-video/get-sls" -> ok(mapOf("aliyun" to mapOf(
            "SecurityToken" to UUID.randomUUID().toString(), "AccessKeyId" to "stub", "AccessKeySecret" to UUID.randomUUID().toString(),
            "Expiration" to java.time.Instant.now().plusSeconds(3600).toString(), "Bucket" to "oss",
            // The app appends ".aliyuncs.com" to Endpoint: here that lands in the path, so uploads still reach this server.
            "Endpoint" to "${stub.baseUrl}/oss", "ossShowDomain" to "${stub.baseUrl}/oss/", "TokenExpireTime" to 3600)))
        "/lit-video/get-banner-list" -> ok(arr("banners").map { b ->
            JsonObject().apply {
                b.entrySet().filter { it.key != "template" }.forEach { add(it.key, it.value) }
                add("video_info", template(b.s("template")) ?: com.google.gson.JsonNull.INSTANCE)
            }
        })
        "/lit-video/get-popup-list" -> ok(mapOf("list" to page(
            doc().getAsJsonObject("popups").getAsJsonArray(r.f("banner_key") ?: "")?.toList() ?: emptyList<JsonElement>(),
            r.int("page", 1), r.int("page_size", 20))))
        "/lit-video/get-what-new" -> ok(doc().get("whats_new"))
        "/lit-video/get-voice-list" -> ok(mapOf("list" to arr("voices").take(r.int("page_size", 40))))
        "/lit-video/get-gallery-class" -> ok(arr("classes").filter { it.get("type").asInt == r.int("type", 1) })
        "/lit-video/v2/get-gallery-list" -> ok(page(ofClass { c ->
            r.f("code")?.let { c.s("code") == it } ?: (r.f("type") == null || c.s("type") == r.f("type"))
        }, r.int("page", 1), r.int("page_size", 20)))
        "/lit-video/get-model-video-list" -> ok(page(templates().filter { it.get("type").asInt == r.int("video_type", 56) }, r.int("page", 1), r.int("page_size", 20)))
        "/lit-video/get-model-image-list" -> ok(page(templates().filter { it.get("type").asInt == r.int("type", 13) }, r.int("page", 1), r.int("page_size", 20)))
        "/lit-video/get-video-config" -> template(r.f("id"))?.let { ok(it) } ?: fail(404, "no such template")
        "/lit-video/get-video-list" -> ok(page(ofClass { it.s("id") == r.f("class_id") }, r.int("page", 1), 20))
        "/api/tool/ip_info" -> ok(mapOf("countryCode" to stub.country))
        "/app/v2/address" -> ok(mapOf("list" to arr("countries")))
        else -> null
    }

    /** Keeps [bytes] under [path] and gives the address they are served back from. */
    fun store(path: String, bytes: ByteArray): String {
        stored[path] = bytes
        return stub.baseUrl + path
    }

    fun size(url: String?): Long = url?.removePrefix(stub.baseUrl)?.let { find(it)?.size?.toLong() } ?: 0

    /** OSS PutObject: the object is kept under its path and served back at ossShowDomain + key. */
    fun putObject(r: Req): MockResponse {
        store(r.path, r.body)
        val md5 = MessageDigest.getInstance("MD5").digest(r.body).joinToString("") { "%02X".format(it) }
        // The SDK checks its upload against the CRC-64 the server reports.
        val crc = CRC64().apply { update(r.body, r.body.size) }.value
        return MockResponse().setHeader("ETag", "\"$md5\"").setHeader("x-oss-request-id", UUID.randomUUID().toString())
            .setHeader("x-oss-hash-crc64ecma", java.lang.Long.toUnsignedString(crc))
    }

    private fun find(path: String): ByteArray? = stored[path]
        ?: path.removePrefix("/oss/").takeIf { path.startsWith("/oss/") }?.let { key -> stored.entries.lastOrNull { it.key.endsWith("/$key") }?.value }
        ?: path.removePrefix("/media/").takeIf { path.startsWith("/media/") && !it.contains("..") }
            ?.let { File(dir, "media/$it") }?.takeIf { it.isFile }?.readBytes()

    /** GET of a stored file or a medium, honouring "Range: bytes=a-b" as the app's downloads send it. */
    fun serveFile(r: Req): MockResponse? {
        if (r.method != "GET" && r.method != "HEAD") return null
        val bytes = find(r.path) ?: return null
        val type = when (r.path.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "webp" -> "image/webp"; "mp4" -> "video/mp4"
            "m4a" -> "audio/mp4"; "mp3" -> "audio/mpeg"; else -> "application/octet-stream"
        }
        val range = r.header("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
        val response = MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes")
        if (range == null) return response.setBody(Buffer().write(bytes))
        val from = range.groupValues[1].toIntOrNull() ?: 0
        val to = minOf(range.groupValues[2].toIntOrNull() ?: (bytes.size - 1), bytes.size - 1)
        if (from >= bytes.size) return response.setResponseCode(416).setHeader("Content-Range", "bytes */${bytes.size}")
        return response.setStatus("HTTP/1.1 206 Partial Content").setHeader("Content-Range", "bytes $from-$to/${bytes.size}")
            .setBody(Buffer().write(bytes, from, to - from + 1))
    }

    /** The web checkout: no payment can be taken here, so it says so and nothing is charged or granted. */
    fun cartPage(r: Req): MockResponse {
        val sku = sku(r.f("id"))
        val what = sku?.let { "${it.s("name")} (${it.s("price")} ${r.f("currency") ?: it.s("currency")})" } ?: "unknown product ${r.f("id")}"
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
            "<html><body><h1>Checkout</h1><p>$what</p><p>Payment cannot be taken on this server; the order stays unpaid.</p></body></html>")
    }
}
