/*
 * Produces lowercase hexadecimal MD5 and SHA-1 digests of strings encoded as UTF-8 bytes, and an
 * MD5 digest of a file's contents read in 1024-byte chunks. The string digests format each byte
 * with %02x, while the file digest goes through toHex and appendHexByte.
 */
package app.logging

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object SignatureHelper {
    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    )

    private val keyBytes: ByteArray
    private const val defaultLength = 8

    init {
        val bytes = "SIGNING_KEY_PLACEHOLDER".toByteArray()
        keyBytes = bytes
    }

    private fun appendHexByte(buffer: StringBuffer, b: Byte) {
        // Masking before shifting keeps sign-extended bytes in range: byte 0xAB is -85, which
        // masks to 0xA0 and shifts to 10 for 'a', and its low nibble 0xB gives 'b'.
        buffer.append(HEX_DIGITS[b.toInt() and 0xf0 shr 4])
        buffer.append(HEX_DIGITS[b.toInt() and 0x0f])
    }

    private fun toHex(bs: ByteArray, offset: Int = 0, length: Int = bs.size): String {
        val buffer = StringBuffer(length * 2)
        val end = offset + length
        for (i in offset until end) {
            appendHexByte(buffer, bs[i])
        }
        return buffer.toString()
    }

    fun md5(string: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        val bytes = md5.digest(string.toByteArray())
        val builder = StringBuilder()
        for (b in bytes) {
            // Masking with 0xff turns negative bytes into 0..255, so each prints as exactly two
            // digits and MD5 yields 32 characters.
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }

    fun sha1(original: String): String {
        val md: MessageDigest = MessageDigest.getInstance("SHA-1")
        md.update(original.toByteArray())
        val bs = md.digest()
        val s = StringBuilder()
        for (b in bs) {
            s.append(String.format("%02x", b.toInt() and 0xff))
        }
        return s.toString()
    }

    fun md5File(file: File): String {
        val md5 = MessageDigest.getInstance("md5")
        val b = ByteArray(1024)
        FileInputStream(file).use { inputStream ->
            while (true) {
                val len = inputStream.read(b)
                if (len <= 0) break
                md5.update(b, 0, len)
            }
        }
        val bs: ByteArray = md5.digest()
        return toHex(bs)
    }
}
