/*
 * Wraps a single MediaTarget so that each two-argument invoke calls ItemLoaders.loadTarget with
 * it, the composer and the flags.
 */
package app.billing.bridge;

import app.media.MediaTarget;

import r1.r_2;

import rl.p_2;

import vk.b_2;

public final class LoaderInvoker implements p_2 {
    public final MediaTarget target;

    public LoaderInvoker(MediaTarget target, b_2 defaultMarker) {
        this.target = target;
    }

    @Override
    public Object invoke(Object composer, Object flags) {
        return ItemLoaders.loadTarget(target, null, (r_2) composer, (Integer) flags);
    }
}
