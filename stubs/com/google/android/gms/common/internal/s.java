// Stand-in for Play services' Preconditions (play-services-basement), under the obfuscated name
// the project's Firebase copies call: a = checkNotNull.
package com.google.android.gms.common.internal;

public final class s {
    private s() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
