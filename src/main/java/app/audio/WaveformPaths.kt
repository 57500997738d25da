package app.audio

import androidx.compose.ui.graphics.Path
import app.waveform.WaveformData

/**
 * Lazily-built [Path] pair for a waveform row, split into an "active" set
 * (bars whose index lies within [x0, x1]) and an "idle" set (all other bars).
 *
 * Memoization is keyed on the geometry parameters. If a caller passes the
 * same params on consecutive calls the getter returns the previously-built
 * paths with zero work.
 */
internal class WaveformPaths(private val data: WaveformData) {

    /**
     * These zeros never match by accident, because the null path checks force the first build.
     */
    private var lastBars: Float = 0f
    private var lastCenterY: Float = 0f
    private var lastMaxAmp: Float = 0f
    private var lastX0: Float = 0f
    private var lastX1: Float = 0f

    private var activePath: Path? = null
    private var idlePath: Path? = null

    private fun buildPaths(
        bars: Float,
        centerY: Float,
        maxAmp: Float,
        x0: Float,
        x1: Float,
    ): Pair<Path, Path> {
        val samples = data.samples
        if (samples.isEmpty()) return Pair(Path(), Path())

        val active = Path()
        val idle = Path()
        // bars is truncated to Int and must be at least 1, or the division throws
        // ArithmeticException. For example, 1,000 samples and 100 bars give step 10.
        val step = maxOf(1, samples.size / bars.toInt())
        val count = bars.toInt()
        for (i in 0 until count) {
            // The index is clamped for when count × step exceeds the sample count, for example
            // when there are more bars than samples.
            val amp = samples[(i * step).coerceIn(0, samples.size - 1)] * maxAmp
            val cx = i.toFloat()
            // x is the bar index, so x0 and x1 are in bar units and both ends are inclusive.
            val sink = if (cx in x0..x1) active else idle
            sink.moveTo(cx, centerY - amp)
            sink.lineTo(cx, centerY + amp)
        }
        return Pair(active, idle)
    }

    /**
     * Return the (active, idle) path pair for the requested geometry,
     * reusing the previous build when nothing relevant changed.
     */
    fun getPaths(
        bars: Float,
        centerY: Float,
        maxAmp: Float,
        x0: Float,
        x1: Float,
    ): Pair<Path, Path> {
        // The comparison is exact on Float, so any tiny change in geometry triggers a rebuild.
        if (lastBars != bars || lastCenterY != centerY || lastMaxAmp != maxAmp ||
            lastX0 != x0 || lastX1 != x1 || activePath == null || idlePath == null
        ) {
            val (a, i) = buildPaths(bars, centerY, maxAmp, x0, x1)
            lastBars = bars; lastCenterY = centerY; lastMaxAmp = maxAmp; lastX0 = x0; lastX1 = x1
            activePath = a; idlePath = i
        }
        // Non-null here, because the branch above builds both paths whenever either is null.
        return Pair(activePath!!, idlePath!!)
    }
}
