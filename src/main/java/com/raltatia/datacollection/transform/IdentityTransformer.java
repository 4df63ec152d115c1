package com.raltatia.datacollection.transform;

import a.u;

/**
 * This class is a {@link com.raltatia.datacollection.transform.Transformer}
 * that returns the given value unchanged.
 */
public final class IdentityTransformer implements Transformer {
    @Override
    public final u transform(u payload) {
        // The same reference is returned, so the caller gets back the object it passed in.
        return payload;
    }
}
