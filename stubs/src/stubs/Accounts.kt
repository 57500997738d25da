// Stands in for the account API of accountapi.vendor.example (/app/v2/..., /v2/report-data), the payment
// create/confirm URLs ({base}/api/v2/payment/create|confirm) and the support centre of
// cbsapi.vendor-support.example (/SupportCenterApi/uploadFile, /addQuestion). Accounts live in memory.
package stubs

import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

class Account(val id: Long, var email: String?, var password: String?, val device: String? = null) {
    val touristsCode = if (email == null) "T" + UUID.randomUUID().toString().replace("-", "").take(16) else null
    val fields = LinkedHashMap<String, String?>()
    var points = 0
    val logs = ArrayList<Map<String, Any?>>()
    val orders = ArrayList<MutableMap<String, Any?>>()
    var noticeEmail: String? = null
    var subscribed = false
    /** What a paid subscription grants: the permission the account and guest info carry. */
    var permission: Map<String, Any?>? = null
    val memberCode get() = "M$id"
}

class Accounts(private val stub: StubServer) {
    private val all = ArrayList<Account>()
    private val tokens = HashMap<String, Account>()
    private val codes = HashMap<String, Pair<String, Long>>()
    private val oauth = HashMap<String, String>()
    val questions = ArrayList<Map<String, String?>>()
    private var nextId = 1000L

    private fun byEmail(email: String?) = all.firstOrNull { it.email != null && it.email.equals(email, true) }
    fun find(key: String) = all.firstOrNull { key.equals(it.email, true) || key == it.touristsCode || key == it.memberCode || key == it.id.toString() }

    private fun issue(acc: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = acc }
    private fun revoke(acc: Account) = tokens.values.removeIf { it === acc }

    /** The signed-in account or guest of a call (header "token": a user's token or, with no user signed in, the guest's code; else the guest's "tourists-code"); null when it carries none or a stale one. */
    fun caller(r: Req): Account? = r.header("token")?.takeIf { it.isNotBlank() }?.let { t -> tokens[t] ?: all.firstOrNull { it.touristsCode == t } }
        ?: r.header("tourists-code")?.let { c -> all.firstOrNull { it.touristsCode == c } }.takeIf { r.header("token").isNullOrBlank() }

    fun lastCode(email: String) = codes[email.lowercase()]?.first

    private fun user(acc: Account, token: String, isBind: Int = 2) = mapOf(
        "member_code" to acc.memberCode, "member_id" to acc.memberCode, "email" to acc.email, "token" to token,
        "first_name" to acc.fields["first_name"], "last_name" to acc.fields["last_name"], "head_photo" to acc.fields["head_photo"],
        "tourists_code" to acc.touristsCode, "is_bind" to isBind)

    private fun member(acc: Account) = mapOf(
        "id" to acc.id.toString(), "member_code" to acc.memberCode, "vip_type" to 0, "vip_type_of_product" to 0, "permission" to acc.permission,
        "country" to stub.content.country(acc.fields["country_code"]), "email" to acc.email, "notice_email" to acc.noticeEmail,
        "first_name" to acc.fields["first_name"], "last_name" to acc.fields["last_name"], "gender" to acc.fields["gender"],
        "birthday" to acc.fields["birthday"], "country_code" to acc.fields["country_code"], "address" to acc.fields["address"],
        "head_photo" to acc.fields["head_photo"])

    private fun guestInfo(acc: Account) = mapOf("id" to acc.id.toString(), "tourists_code" to acc.touristsCode,
        "software_code" to acc.device, "vip_type" to 0, "vip_type_of_product" to 0, "permission" to acc.permission, "email" to null)

    private val key = MessageDigest.getInstance("MD5").digest("YOUR_DEFAULT_KEY".toByteArray()).joinToString("") { "%02x".format(it) }.toByteArray()

    /** The app's wire encoding of guest info (XOR with the hex MD5 of its default key, then Base64). */
    private fun encode(s: String): String {
        val bytes = s.toByteArray()
        return Base64.getEncoder().encodeToString(ByteArray(bytes.size) { (bytes[it].toInt() xor key[it % key.size].toInt()).toByte() })
    }

    /** The inverse of [encode]: how the app encodes a third-party profile. */
    private fun decode(s: String): String {
        val bytes = Base64.getDecoder().decode(s.replace(' ', '+'))
        return String(ByteArray(bytes.size) { (bytes[it].toInt() xor key[it % key.size].toInt()).toByte() })
    }

    private fun checkCode(email: String?, code: String?): Boolean {
        val sent = codes[email?.lowercase() ?: return false] ?: return false
        return sent.first == code && System.currentTimeMillis() - sent.second < 10 * 60_000
    }

    private fun guest(device: String): Account = all.firstOrNull { it.device == device && it.email == null }
        ?: Account(nextId++, null, null, device).also { all += it }

    fun answer(r: Req): Reply? = when (r.path) {
        "/app/v2/register" -> {
            val email = r.f("email")?.trim()
            when {
                email.isNullOrEmpty() || r.f("password").isNullOrEmpty() -> fail(400, "email and password are required")
                byEmail(email) != null -> fail(406, "account already registered")
                else -> Account(nextId++, email, r.f("password")).let { acc ->
                    acc.fields["first_name"] = r.f("first_name"); acc.fields["last_name"] = r.f("last_name")
                    all += acc
                    ok(user(acc, issue(acc)))
                }
            }
        }
        "/app/v2/login" -> r.f("token")?.let { t ->
            tokens[t]?.let { ok(user(it, t)) } ?: fail(LOGIN_INVALID, "login invalid")
        } ?: byEmail(r.f("email")).let { acc ->
            when {
                acc == null -> fail(410, "account does not exist")
                acc.password != r.f("password") -> fail(409, "wrong password")
                else -> ok(user(acc, issue(acc)))
            }
        }
        "/app/v2/auth-check-login" -> {
            // A third-party sign-in cannot be checked here: the provider's user (open_id in the app's
            // encoded profile) is kept as an identity, bound to an e-mail account through
            // auth-bind-email, which names the profile's state.
            val profile = JsonParser.parseString(decode(r.f("social_auth") ?: "")).asJsonObject
            val grant = r.f("provider") + ":" + profile.get("open_id")?.asString
            val acc = oauth[grant]?.let { byEmail(it) }
            if (acc != null) ok(user(acc, issue(acc)))
            else ok(mapOf("is_bind" to 1, "state" to (profile.get("state")?.asString ?: UUID.randomUUID().toString()).also { oauth["state:$it"] = grant }))
        }
        "/app/v2/auth-bind-email" -> {
            val grant = oauth["state:${r.f("state")}"]
            val email = r.f("email")?.trim()
            // An address with no account gets one with the password given, as register makes it.
            val acc = byEmail(email) ?: if (grant == null || email.isNullOrEmpty()) null else Account(nextId++, email, r.f("password")).also { all += it }
            when {
                grant == null -> fail(400, "unknown state")
                acc == null -> fail(410, "account does not exist")
                acc.password != r.f("password") -> fail(409, "wrong password")
                else -> { oauth[grant] = acc.email!!; ok(user(acc, issue(acc), 4)) }
            }
        }
        "/v2/report-data" -> {
            val device = r.f("software_code") ?: ""
            val isNew = all.none { it.device == device && it.email == null }
            val acc = guest(device)
            ok(mapOf("tourists_code" to acc.touristsCode, "tourists_id" to acc.id.toString(), "is_create" to if (isNew) 1 else 0))
        }
        "/app/v2/check-tourists-login" -> all.firstOrNull { it.device == r.f("software_code") && it.email == null }
            ?.let { ok(mapOf("tourists_code" to it.touristsCode, "tourists_id" to it.id.toString(), "token" to issue(it))) }
            ?: fail(410, "no guest for this device")
        "/app/v2/get-tourists-info" -> all.firstOrNull { it.device == r.f("software_code") && it.email == null }
            ?.let { ok(mapOf("info" to encode(stub.toJson(guestInfo(it))))) }
            ?: fail(410, "no guest for this device")
        "/app/v2/check-email-register" -> byEmail(r.f("email"))
            ?.let { acc -> Reply(406, "registered", mapOf("has_bind_provider" to oauth.values.contains(acc.email))) }
            ?: Reply(410, "not registered", mapOf("has_bind_provider" to false))
        "/app/v2/send-code" -> {
            // The code goes to send_email; "email" names the account only when a password is reset.
            val email = (r.f("send_email")?.takeIf { it.isNotBlank() } ?: r.f("email"))?.trim()?.lowercase()
            val last = codes[email ?: ""]
            when {
                email.isNullOrEmpty() -> fail(400, "email is required")
                byEmail(email) == null && caller(r) == null -> fail(410, "account does not exist")
                last != null && System.currentTimeMillis() - last.second < 60_000 -> fail(407, "a code was sent less than a minute ago")
                else -> {
                    val code = (100000 + java.util.Random().nextInt(900000)).toString()
                    codes[email] = code to System.currentTimeMillis()
                    // No e-mail is sent here, unlike the real service, which mails the code to
                    // this address: the stub only prints the code and keeps it in codes, where
                    // lastCode reads it back.
                    println("verification code for $email: $code")
                    ok(mapOf("notice_email" to email))
                }
            }
        }
        "/app/v2/check-code" -> if (checkCode(r.f("email"), r.f("code"))) ok(null) else fail(421, "wrong verification code")
        "/app/v2/edit-password" -> {
            val acc = byEmail(r.f("email"))
            when {
                acc == null -> fail(410, "account does not exist")
                !checkCode(acc.email, r.f("code")) -> fail(421, "wrong verification code")
                r.f("password").isNullOrEmpty() -> fail(400, "password is required")
                else -> { acc.password = r.f("password"); codes.remove(acc.email!!.lowercase()); revoke(acc); ok("success") }
            }
        }
        "/SupportCenterApi/uploadFile" -> r.files["file"]?.let { (name, bytes) ->
            Reply(1, "success", mapOf("location" to stub.content.store("/files/support/${UUID.randomUUID()}/$name", bytes)))
        } ?: Reply(0, "no file", null)
        "/SupportCenterApi/addQuestion" -> {
            questions += listOf("pid", "customer_email", "title", "content", "files", "product_name", "question_type_name").associateWith { r.f(it) }
            Reply(1, "success", questions.size.toString())
        }
        else -> if (r.path.startsWith("/app/v2/") || r.path.endsWith("/api/v2/payment/create") || r.path.endsWith("/api/v2/payment/confirm")) {
            caller(r)?.let { signedIn(r, it) } ?: fail(LOGIN_INVALID, "login invalid")
        } else null
    }

    private fun order(acc: Account, skuId: String?, currency: String?, channel: String?): MutableMap<String, Any?> {
        val sku = stub.content.sku(skuId)
        val order = mutableMapOf<String, Any?>("order_no" to "O" + System.nanoTime(), "sku_id" to skuId,
            "sku_name" to (sku?.get("name")?.asString ?: skuId), "price" to sku?.get("price")?.asString,
            "currency_code" to currency, "pay_channel" to channel, "status" to 0, "is_subscribe" to (sku?.get("subscribe")?.asInt ?: 0),
            "create_time" to java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
        acc.orders += order
        return order
    }

    /**
     * What the store reports of a payment: the order [orderNo] (or, from the web checkout, a new order of
     * [skuId]) is paid, under the purchase [token]; a subscription grants its permission, a plan its points.
     */
    fun pay(acc: Account, orderNo: String?, skuId: String?, token: String?): Map<String, Any?>? {
        val order = orderNo?.let { n -> acc.orders.firstOrNull { it["order_no"] == n } }
            ?: skuId?.let { order(acc, it, "USD", "web") } ?: return null
        order["status"] = 1
        order["token"] = token
        val sku = stub.content.sku(order["sku_id"] as String?)
        if (order["is_subscribe"] == 1) acc.permission = mapOf("permission_id" to "P${acc.id}", "permission_name" to order["sku_name"],
            "sku_id" to order["sku_id"], "buy_url" to "", "pay_channel" to order["pay_channel"], "status" to 2,
            "failure_time" to java.time.LocalDate.now().plusMonths(1).toString(), "failure_time_text" to "")
        sku?.get("points")?.asInt?.let { stub.jobs.setBalance(acc, acc.points + it) }
        return order
    }

    /** Calls that need a signed-in account. */
    private fun signedIn(r: Req, acc: Account): Reply? = when {
        r.path == "/app/v2/info" -> ok(member(acc))
        r.path == "/app/v2/permissions" -> ok(listOfNotNull(acc.permission))
        r.path == "/app/v2/permission-status" -> ok(mapOf("subscribe_status" to (acc.subscribed || acc.permission != null), "permission_status" to (acc.permission != null)))
        r.path == "/app/v2/edit" -> {
            listOf("first_name", "last_name", "gender", "birthday", "country_code", "address", "head_photo")
                .forEach { n -> r.f(n)?.let { acc.fields[n] = it } }
            ok("success")
        }
        r.path == "/app/v2/upload-avatar" -> r.files.values.firstOrNull()?.let { (name, bytes) ->
            acc.fields["head_photo"] = stub.content.store("/files/avatar/${acc.id}/${UUID.randomUUID()}-$name", bytes)
            ok(mapOf("url" to acc.fields["head_photo"]))
        } ?: fail(400, "no file")
        r.path == "/app/v2/edit-notice-email" -> if (checkCode(r.f("notice_email"), r.f("code"))) {
            acc.noticeEmail = r.f("notice_email"); codes.remove(r.f("notice_email")!!.lowercase()); ok("success")
        } else fail(421, "wrong verification code")
        r.path == "/app/v2/cancellation" -> if (checkCode(acc.email, r.f("code"))) {
            revoke(acc); all.remove(acc); codes.remove(acc.email!!.lowercase()); ok("success")
        } else fail(421, "wrong verification code")
        r.path == "/app/v2/order" -> {
            val list = acc.orders.filter { r.f("type").isNullOrEmpty() || it["pay_channel"] == r.f("type") }.reversed()
            val per = r.int("per_page", 20)
            ok(mapOf("data" to page(list, r.int("page", 1), per), "total" to list.size, "current_page" to r.int("page", 1),
                "per_page" to per, "last_page" to maxOf(1, (list.size + per - 1) / per)))
        }
        r.path.endsWith("/payment/create") -> ok(mapOf("order_no" to order(acc, r.f("sku_id"), r.f("currency"), r.f("payment_id"))["order_no"]))
        r.path.endsWith("/payment/confirm") -> {
            // Confirmed (1) only once the store has said the order is paid, with the purchase token it named;
            // an order of another account or a token the store never gave is refused (-1); else pending (0).
            val order = acc.orders.firstOrNull { it["order_no"] == r.f("order_no") }
            val status = when { order == null -> -1; order["status"] != 1 -> 0; order["token"] != r.f("token") -> -1; else -> 1 }
            ok(mapOf("status" to status, "order_no" to r.f("order_no"), "sku_name" to order?.get("sku_name"),
                "order_price" to order?.get("price"), "is_subscribe" to (order?.get("is_subscribe") ?: 0), "currency_code" to order?.get("currency_code")))
        }
        else -> null
    }
}
