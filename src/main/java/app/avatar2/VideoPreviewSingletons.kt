/*
 * Caches one lambda, built by o_2.c under a fixed key, whose body forwards to VideoPreviewContent
 * to lay out the indicator box.
 */
package app.avatar2

import f4.i_2
import g2.e_2
import h3.g_2
import n1.e4_2
import r1.z5_2
import ui.theme.AppColors
import ui.theme.ThemeLocals
import z1.o_2

object VideoPreviewSingletons {
    /**
     * This key equals the 302601654 passed inside VideoPreviewContent's guarded call.
     */
    val content = o_2.c(302601654, false) { scope, p1, p2 ->
        VideoPreviewContent(scope, p1, p2)
    }

    fun VideoPreviewContent(scope: b0.j_2, it: r1.r_2, i: Int) {
        // This guarded call pairs with the guarded call at the end; both test r1.c0_2.k().
        if (r1.c0_2.k()) {
            r1.c0_2.o(302601654, i, -1, "com.fennovia.func.ui.video.ComposableSingletons\$VideoPreviewScreenKt.lambda\$302601654.<anonymous> (VideoPreviewScreen.kt:261)")
        }
        // Emits a full-size layout node with a centered 44dp themed indicator inside it
        val modifier = g2.m_2.a_5
        val boxModifier = k0.v2_2.f(modifier, 0.0f, 1, null)
        val measurePolicy = k0.p_2.i(e_2.a.e(), false)
        val compositeKeyHash = r1.m_2.b(it, 0).hashCode()
        val localMap = it.p()
        val materializedModifier = g2.k_2.e(it, boxModifier)
        val nodeCompanion = g_2.o
        val nodeFactory = nodeCompanion.b()
        if (it.j() == null) {
            r1.m_2.d()
        }
        it.G()
        if (it.f()) {
            it.I(nodeFactory)
        } else {
            it.q()
        }
        // Each value is written with its own nodeCompanion accessor: measure policy, local map,
        // key hash, then the materialized modifier.
        val updater = z5_2.b(it)
        z5_2.f(updater, measurePolicy, nodeCompanion.d())
        z5_2.f(updater, localMap, nodeCompanion.f())
        z5_2.c(updater, compositeKeyHash, nodeCompanion.c())
        z5_2.d(updater, nodeCompanion.a())
        z5_2.f(updater, materializedModifier, nodeCompanion.e())
        val boxScope = k0.v_2.a
        // The base modifier is sized to 44; the color comes from the theme's AppColors read
        // through it.T.
        e4_2.l(
            k0.v2_2.p(modifier, i_2.k(44)),
            (it.T(ThemeLocals.localColors()) as AppColors).progressColor(),
            i_2.k(6),
            0L,
            0,
            0.0f,
            it,
            390,
            56
        )
        it.t()
        if (r1.c0_2.k()) {
            r1.c0_2.n()
        }
    }
}
