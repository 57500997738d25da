/*
 * Serializable record of an audio file: URI string, name, length in milliseconds and size in
 * bytes.
 */
package com.fennovia.domain.utils

import android.net.Uri
import androidx.annotation.Keep
import kotlin.math.floor
import kotlinx.serialization.Serializable
import logging.LogUtils

@Serializable
@Keep
data class AudioFileInfo(
    val uri: String,
    val fileName: String,
    val durationMs: Long,
    val fileSizeBytes: Long,
) {
    fun durationSec(): Int {
        // Rounds down, so 2999 ms gives 2.999 and then 2, dropping any partial second.
        val f = floor(durationMs / 1_000.0f)
        LogUtils.tag("LitVideoLog").log("FFFFF $durationMs $f .  ${f.toInt()}")

        return f.toInt()
    }

    fun uri(): Uri = Uri.parse(uri)
}
