/*
 * Upgrades parseable URL strings to https; strings starting with "https" or unparseable ones are
 * returned unchanged.
 */
package app.logging

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

fun String.toHttps(): String {
    if (startsWith("https")) return this
    val url = this.toHttpUrlOrNull() ?: return this
    return url.newBuilder().scheme("https").build().toString()
}
