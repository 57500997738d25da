/*
 * Adds toMd5 to String, returning SignatureHelper's lowercase hex MD5 digest.
 */
package app.logging

fun String.toMd5(): String {
    return SignatureHelper.md5(this)
}
