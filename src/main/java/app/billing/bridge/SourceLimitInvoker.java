/*
 * Captures a context, f_2 source, mapper and limit and calls SourceLoaders.loadSourceLimit with
 * them on every two-argument invoke.
 */
package app.billing.bridge;

import r1.r_2;

import g2.m_2;

import rl.l_2;
import rl.p_2;

import vk.b_2;
import vk.f_2;

public final class SourceLimitInvoker implements p_2 {
    public final m_2 context;
    public final f_2 source;
    public final l_2 mapper;
    /**
     * Passed unchanged to the loader; this class does no range check on it.
     */
    public final int limit;

    public SourceLimitInvoker(m_2 context, f_2 source, b_2 defaultMarker, l_2 mapper, int limit) {
        this.context = context;
        this.source = source;
        this.mapper = mapper;
        this.limit = limit;
    }

    @Override
    public Object invoke(Object composer, Object flags) {
        return SourceLoaders.loadSourceLimit(context, source, null, mapper, limit, (r_2) composer, (Integer) flags);
    }
}
