/*
 * Binds a list and mapper to ItemLoaders.loadItems, which receives them on each q_2 invoke along
 * with the batch, composer and flags.
 */
package app.billing.bridge;

import java.util.List;

import k0.f0_2;

import r1.r_2;

import rl.l_2;
import rl.q_2;

import vk.b_2;

public final class ItemsInvoker implements q_2 {
    public final List items;
    public final l_2 mapper;

    public ItemsInvoker(List items, l_2 mapper, b_2 defaultMarker) {
        this.items = items;
        this.mapper = mapper;
    }

    @Override
    public Object invoke(Object batch, Object composer, Object flags) {
        return ItemLoaders.loadItems(items, mapper, null, (f0_2) batch, (r_2) composer, (Integer) flags);
    }
}
