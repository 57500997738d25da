/*
 * Forwards a stored repository, callback and mapper to ContextLoaders.loadRepository when q_2's
 * three-argument invoke supplies the query, composer and flags.
 */
package app.billing.bridge;

import b0.j_2;

import r1.r_2;

import app.media.MediaRepository;

import rl.l_2;
import rl.q_2;
import rl.a_2;

import vk.b_2;

public final class RepositoryInvoker implements q_2 {
    public final MediaRepository repository;
    public final a_2 callback;
    public final l_2 mapper;

    public RepositoryInvoker(MediaRepository repository, a_2 callback, b_2 defaultMarker, l_2 mapper) {
        this.repository = repository;
        this.callback = callback;
        this.mapper = mapper;
    }

    @Override
    public Object invoke(Object query, Object composer, Object flags) {
        return ContextLoaders.loadRepository(repository, callback, null, mapper, (j_2) query, (r_2) composer, (Integer) flags);
    }
}
