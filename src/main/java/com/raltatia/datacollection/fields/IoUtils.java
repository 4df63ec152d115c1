package com.raltatia.datacollection.fields;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams where a failure to close changes nothing for the caller.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        // null is allowed and ignored.
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a RuntimeException from close still reaches the
            // caller.
            closeable.close();
        } catch (IOException ignore) {
            // Nothing more can be done with a stream that won't close.
        }
    }
}
