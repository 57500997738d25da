/*
 * Keeps the list, enabled switch, mapper, callback and count chosen at construction and hands them
 * to ItemLoaders.loadItemsEnabled on each two-argument invoke, together with the composer and
 * flags given then.
 */
package app.billing.bridge;

import java.util.List;

import r1.r_2;

import g2.m_2;

import rl.a_2;
import rl.l_2;
import rl.p_2;

import vk.b_2;

public final class ItemsEnabledInvoker implements p_2 {
    public final m_2 context;
    public final boolean enabled;
    /**
     * The list reference is stored as given, so later changes the caller makes through it are seen
     * by every later invoke.
     */
    public final List items;
    public final l_2 mapper;
    public final a_2 callback;
    public final int count;

    public ItemsEnabledInvoker(m_2 context, boolean enabled, List items, b_2 defaultMarker, l_2 mapper, a_2 callback, int count) {
        this.context = context;
        this.enabled = enabled;
        this.items = items;
        this.mapper = mapper;
        this.callback = callback;
        this.count = count;
    }

    @Override
    public Object invoke(Object composer, Object flags) {
        return ItemLoaders.loadItemsEnabled(context, enabled, items, null, mapper, callback, count, (r_2) composer, (Integer) flags);
    }
}
