package com.raltatia.datacollection.transform;

import okhttp3.OkHttpClient;

/**
 * Role: A {@code Transformer} is responsible for applying mutations to the given {@link OkHttpClient}.
 */
public interface Transformer {
    /**
     * An implementation may return the payload it was given or a different instance.
     */
    OkHttpClient transform(OkHttpClient payload);
}
