/*
 * Supplies MD5 and SHA-1 digests, a reversible string cipher and request signatures. encrypt XORs
 * the text's bytes with the lowercase hex MD5 of a key and wraps the result in Base64, and decrypt
 * undoes this with the same key. signUrl and signForm put parameters into a map, sort it by name,
 * join name=value pairs and hash that string with a fixed key appended.
 */
package app.support

import android.util.Base64
import okhttp3.FormBody
import okhttp3.HttpUrl
import java.security.MessageDigest

private fun hash(input: ByteArray, algorithm: String): ByteArray {
    val md = MessageDigest.getInstance(algorithm)
    md.update(input)
    return md.digest()
}

@Suppress("SpellCheckingInspection")
fun String.md5(): ByteArray {
    return hash(toByteArray(), "MD5")
}

fun String.sha1(): ByteArray {
    return hash(toByteArray(), "SHA-1")
}

// Repeats array2 cyclically over array1.
private fun xor(array1: ByteArray, array2: ByteArray): ByteArray {
    // Each output byte is the input byte XOR the key byte at the index modulo the key length, so a
    // 3-byte input with a 2-byte key uses key bytes 0, 1, 0.
    return ByteArray(array1.size) { (array1[it].toInt() xor array2[it % array2.size].toInt()).toByte() }
}

/**
 * Masking with 0xFF maps bytes to 0..255, so byte -1 prints as "ff" and every byte yields exactly
 * two characters.
 */
fun ByteArray.toHex() = joinToString("") { "%02x".format(it.toInt() and 0xFF) }

// XORs with the hex MD5 of the key, then Base64-encodes without line breaks.
@Suppress("LocalVariableName", "SpellCheckingInspection")
fun String.encrypt(key: String = "YOUR_DEFAULT_KEY"): String {
    val input = toByteArray()
    // This is always 32 hex characters, so the keystream repeats every 32 bytes.
    val KEY = key.md5().toHex().toByteArray()
    val base64output = xor(input, KEY)
    return Base64.encodeToString(base64output, Base64.NO_WRAP)
}

@Suppress("LocalVariableName", "SpellCheckingInspection")
fun String.decrypt(key: String = "YOUR_DEFAULT_KEY"): String {
    if (isEmpty()) return ""
    val KEY = key.md5().toHex().toByteArray()
    // Spaces become '+' again before decoding, because form-URL decoding turns '+' in Base64 text
    // into spaces.
    val input = Base64.decode(replace(' ', '+'), Base64.NO_WRAP)
    return String(xor(input, KEY))
}

@Suppress("SpellCheckingInspection")
private object KeyComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int = when {
        a == b -> 0
        a < b -> -1
        else -> 1
    }
}

@Suppress("SpellCheckingInspection")
private object ParamComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int = when {
        a == b -> 0
        a < b -> -1
        else -> 1
    }
}

// Sorted "name=value" pairs joined with '&', the sign key appended, then upper-case hex MD5.
fun HttpUrl.signUrl(extra: Pair<String, String>? = null): String {
    return mutableMapOf<String, String>().apply {
        repeat(this@signUrl.querySize) {
            val name = this@signUrl.queryParameterName(it)
            val value = this@signUrl.queryParameterValue(it) ?: ""
            // A repeated name keeps only its last value, and a parameter without a value is signed
            // as "name=".
            this[name] = value
        }
        if (extra != null) this[extra.first] = extra.second
    }.toSortedMap(ParamComparator).map {
        it.key + "=" + it.value
    }.joinToString("&").let {
        "$it&key=YOUR_URL_SIGN_KEY".md5().toHex().uppercase()
    }
}

fun FormBody.signForm(): String {
    return mutableMapOf<String, String>().apply {
        repeat(this@signForm.size) {
            this[this@signForm.name(it)] = this@signForm.value(it)
        }
    }.toSortedMap(KeyComparator).map {
        it.key + "=" + it.value
    }.joinToString("&").let {
        "$it&key=YOUR_FORM_SIGN_KEY".md5().toHex().uppercase()
    }
}

/** The string cipher above, for callers that name the file. */
object CryptoUtils {
    fun encrypt(data: String): String = data.encrypt()
    fun decrypt(data: String): String = data.decrypt()
}
