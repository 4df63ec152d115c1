// Stand-in for Firebase's AbstractComponentContainer (firebase-components), under the obfuscated
// name that ComponentRuntime extends; only what the project's copy calls.
package com.google.firebase.components;

public abstract class i {
    /** Firebase's getProvider. */
    public abstract <T> com.google.firebase.b.a_2<T> b(Class<T> anInterface);

    /** Firebase's get: the instance behind the interface's provider, or null when none is registered. */
    public <T> T a(Class<T> anInterface) {
        com.google.firebase.b.a_2<T> provider = b(anInterface);
        return provider == null ? null : provider.get();
    }
}
