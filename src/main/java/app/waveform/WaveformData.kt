package app.waveform

/**
 * Peak amplitudes of an audio file, each 0.0–1.0, spread evenly over [durationMs].
 */
data class WaveformData(val samples: List<Float>, val durationMs: Long)
