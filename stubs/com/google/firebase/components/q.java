// Stand-in for Firebase's Lazy provider (firebase-components), under the obfuscated name that
// ComponentRuntime uses: creates its instance once, on the first get.
package com.google.firebase.components;

final class q<T> implements com.google.firebase.b.a_2<T> {
    private final ComponentFactory<T> factory;
    private final i container;
    private volatile T instance;

    q(ComponentFactory<T> factory, i container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public T get() {
        // A null instance is made again on each get; Firebase's Lazy keeps it.
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = factory.create(container);
                }
            }
        }
        return instance;
    }
}
