package com.raltatia.datacollection.transform;

import okhttp3.OkHttpClient;

/**
 * This class is a {@link com.raltatia.datacollection.transform.Transformer}
 * that returns the given value unchanged.
 */
public final class IdentityTransformer implements Transformer {
    @Override
    public final OkHttpClient transform(OkHttpClient payload) {
        // The same reference is returned, so the caller gets back the object it passed in.
        return payload;
    }
}
