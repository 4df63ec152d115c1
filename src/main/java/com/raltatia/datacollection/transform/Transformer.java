package com.raltatia.datacollection.transform;

import a.u;

/**
 * Role: A {@code Transformer} is responsible for applying mutations to the given {@link u}.
 */
public interface Transformer {
    /**
     * An implementation may return the payload it was given or a different instance.
     */
    u transform(u payload);
}
