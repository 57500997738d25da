/*
 * Stores a context, repository and mapper and passes them to ContextLoaders.loadContextSource
 * whenever r_2's four-argument invoke arrives with a cursor, id, composer and flags.
 */
package app.billing.bridge;

import q0.i1_2;
import q0.v0_2;

import app.media.MediaRepository;

import rl.l_2;
import rl.r_2;

import vk.b_2;

public final class ContextSourceInvoker implements r_2 {
    public final i1_2 context;
    public final MediaRepository repository;
    public final l_2 mapper;

    public ContextSourceInvoker(i1_2 context, b_2 defaultMarker, MediaRepository repository, l_2 mapper) {
        this.context = context;
        this.repository = repository;
        this.mapper = mapper;
    }

    @Override
    public Object invoke(Object cursor, Object id, Object composer, Object flags) {
        return ContextLoaders.loadContextSource(context, null, repository, mapper, (v0_2) cursor, (Integer) id, (r1.r_2) composer, (Integer) flags);
    }
}
