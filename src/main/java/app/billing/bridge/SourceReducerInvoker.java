/*
 * Works over a MediaSource, storing a context, mapper, reducer and limit and handing them to
 * SourceLoaders.loadSourceReducer on each two-argument invoke with the composer and flags.
 */
package app.billing.bridge;

import r1.r_2;

import app.media.MediaSource;

import g2.m_2;

import rl.l_2;
import rl.p_2;

import vk.b_2;

public final class SourceReducerInvoker implements p_2 {
    public final m_2 context;
    public final MediaSource source;
    public final l_2 mapper;
    /**
     * Shares the l_2 type with mapper, so only the constructor's argument order decides which
     * function becomes the reducer.
     */
    public final l_2 reducer;
    public final int limit;

    public SourceReducerInvoker(m_2 context, MediaSource source, b_2 defaultMarker, l_2 mapper, l_2 reducer, int limit) {
        this.context = context;
        this.source = source;
        this.mapper = mapper;
        this.reducer = reducer;
        this.limit = limit;
    }

    @Override
    public Object invoke(Object composer, Object flags) {
        return SourceLoaders.loadSourceReducer(context, source, null, mapper, reducer, limit, (r_2) composer, (Integer) flags);
    }
}
