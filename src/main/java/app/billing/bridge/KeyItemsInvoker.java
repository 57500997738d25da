/*
 * Captures a context, key, list, nested p_2 provider and limit, and passes all of them to
 * ItemLoaders.loadKeyItems when invoked with a composer and flags.
 */
package app.billing.bridge;

import java.util.List;

import r1.r_2;

import g2.m_2;

import rl.p_2;

import vk.b_2;

public final class KeyItemsInvoker implements p_2 {
    public final m_2 context;
    public final String key;
    public final List items;
    /**
     * Typed as the same p_2 this class implements, so another two-argument invoker can be nested
     * here.
     */
    public final p_2 provider;
    public final int limit;

    public KeyItemsInvoker(m_2 context, String key, List items, p_2 provider, b_2 defaultMarker, int limit) {
        this.context = context;
        this.key = key;
        this.items = items;
        this.provider = provider;
        this.limit = limit;
    }

    @Override
    public Object invoke(Object composer, Object flags) {
        return ItemLoaders.loadKeyItems(context, key, items, provider, null, limit, (r_2) composer, (Integer) flags);
    }
}
