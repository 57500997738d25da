/*
 * Holds the arguments of one ContextLoaders.loadContext call and replays them whenever p_2's
 * two-argument invoke runs, adding the composer and flags supplied at that moment.
 */
package app.billing.bridge;

import q0.i1_2;

import r1.r_2;

import g2.m_2;

import rl.l_2;
import rl.p_2;

import vk.b_2;
import vk.f_2;

public final class ContextInvoker implements p_2 {
    public final m_2 context;
    public final i1_2 scope;
    public final int flags;
    public final f_2 source;
    public final l_2 converter;
    public final int mode;

    public ContextInvoker(m_2 context, i1_2 scope, int flags, b_2 defaultMarker, f_2 source, l_2 converter, int mode) {
        this.context = context;
        this.scope = scope;
        this.flags = flags;
        this.source = source;
        this.converter = converter;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object composer, Object flags) {
        return ContextLoaders.loadContext(context, scope, this.flags, null, source, converter, mode, (r_2) composer, (Integer) flags);
    }
}
