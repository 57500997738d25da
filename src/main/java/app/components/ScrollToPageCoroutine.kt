package app.components

import cm.o0_2
import q0.i1_2

/**
 * Suspend callable that passes index unchanged to state.p.
 */
class ScrollToPageCoroutine(
    private val state: i1_2,
    private val index: Int
) : suspend (o0_2) -> Unit {

    override suspend fun invoke(cor: o0_2) {
        state.p(index)
    }

}
