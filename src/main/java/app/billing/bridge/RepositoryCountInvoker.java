/*
 * Holds a repository, mapper, callback and count and delegates to
 * ContextLoaders.loadRepositoryCount whenever p_2's invoke is called with a composer and flags.
 */
package app.billing.bridge;

import r1.r_2;

import app.media.MediaRepository;

import rl.a_2;
import rl.l_2;
import rl.p_2;

import vk.b_2;

public final class RepositoryCountInvoker implements p_2 {
    public final MediaRepository repository;
    public final l_2 mapper;
    public final a_2 callback;
    public final int count;

    public RepositoryCountInvoker(MediaRepository repository, b_2 defaultMarker, l_2 mapper, a_2 callback, int count) {
        this.repository = repository;
        this.mapper = mapper;
        this.callback = callback;
        this.count = count;
    }

    @Override
    public Object invoke(Object composer, Object flags) {
        return ContextLoaders.loadRepositoryCount(repository, null, mapper, callback, count, (r_2) composer, (Integer) flags);
    }
}
