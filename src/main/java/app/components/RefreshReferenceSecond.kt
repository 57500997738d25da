package app.components

import m9.b_2

/**
 * Same behaviour as RefreshReferenceFirst: invoking it calls item.k().
 */
class RefreshReferenceSecond(
    private val item: b_2
) : () -> Unit {

    override fun invoke() = item.k()

}
