/*
 * Checks whether a size is over 100 on both sides, with the check switched on by a feature flag.
 */
package app.runtime

import app.size.Dimension
import app.size.SizeSpec

class LimitChecker(logger: Logger?) : LimitPolicy {

    override fun isEnabled(): Boolean = FeatureFlags.isLedgerEnabled(null)

    /** 宽高均大于 100 时返回 true；非精确尺寸按 Int.MAX_VALUE 计。 */
    override fun exceedsLimit(size: Dimension): Boolean {
        val w = (size.width() as? SizeSpec.Exact)?.value ?: Int.MAX_VALUE
        val h = (size.height() as? SizeSpec.Exact)?.value ?: Int.MAX_VALUE
        // Exact 150 by a non-exact height gives 150 and Int.MAX_VALUE, so true. Exact 80 on either
        // side gives false.
        return w > 100 && h > 100
    }

    companion object
}
