/*
 * Maps a resolution label and fps to an integer and exposes that mapping as remembered derived
 * state for composables.
 */
package app.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember

@Composable
fun rememberDerivedNeedPointStateOf(
    resolution: String,
    fps: Int
): State<Int> = remember(resolution, fps) {
    derivedStateOf {
        resolveFrameRate(resolution, fps)
    }
}

/**
 * Exact string match: "720p" gives 120 when fps is 8 and 60 otherwise, and an unlisted label such
 * as "480p" gives 30.
 */
fun resolveFrameRate(
    definition: String,
    fps: Int
): Int = when (definition) {
    "360p" -> if (fps == 8) 60 else 30
    "540p" -> if (fps == 8) 90 else 45
    "720p" -> if (fps == 8) 120 else 60
    "1080p" -> if (fps == 8) 300 else 150
    else -> 30
}
