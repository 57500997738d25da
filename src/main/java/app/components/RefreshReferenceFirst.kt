package app.components

import m9.b_2

/**
 * Reusable () -> Unit instance whose invocation calls item.k().
 */
class RefreshReferenceFirst(
    private val item: b_2
) : () -> Unit {

    override fun invoke() = item.k()

}
