/*
 * Captures a context, repository, callback and mapper, and forwards them to
 * ContextLoaders.loadContextRepository when q_2's three-argument invoke supplies a key, composer
 * and flags.
 */
package app.billing.bridge;

import k0.g2_2;

import q0.i1_2;

import r1.r_2;

import app.media.MediaRepository;

import rl.a_2;
import rl.l_2;
import rl.q_2;

import vk.b_2;

public final class ContextRepositoryInvoker implements q_2 {
    public final i1_2 context;
    public final MediaRepository repository;
    public final a_2 callback;
    public final l_2 mapper;

    public ContextRepositoryInvoker(i1_2 context, MediaRepository repository, a_2 callback, b_2 defaultMarker, l_2 mapper) {
        this.context = context;
        this.repository = repository;
        this.callback = callback;
        this.mapper = mapper;
    }

    @Override
    public Object invoke(Object key, Object composer, Object flags) {
        return ContextLoaders.loadContextRepository(context, repository, callback, null, mapper, (g2_2) key, (r_2) composer, (Integer) flags);
    }
}
