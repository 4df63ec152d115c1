// Stand-in for Firebase's Component (firebase-components), with the obfuscated field names that
// ComponentRuntime reads: a = provided interfaces, b = dependencies, c = instantiation
// (0 lazy, 1 always eager, 2 eager in the default app), d = factory.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Component<T> {
    final Set<Class<? super T>> a;
    final Set<Dependency> b;
    final int c;
    final ComponentFactory<T> d;

    private Component(Set<Class<? super T>> a, Set<Dependency> b, int c, ComponentFactory<T> d) {
        this.a = Collections.unmodifiableSet(a);
        this.b = Collections.unmodifiableSet(b);
        this.c = c;
        this.d = d;
    }

    /** Firebase's Component.of: a lazy component that always gives the given instance. */
    @SafeVarargs
    public static <T> Component<T> a(T value, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        return builder(anInterface, additionalInterfaces).factory(container -> value).build();
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        return new Builder<>(anInterface, additionalInterfaces);
    }

    @Override
    public String toString() {
        return "Component<" + a + ">{" + c + ", deps=" + b + "}";
    }

    public static final class Builder<T> {
        private final Set<Class<? super T>> interfaces = new LinkedHashSet<>();
        private final Set<Dependency> dependencies = new HashSet<>();
        private int instantiation;
        private ComponentFactory<T> factory;

        @SafeVarargs
        private Builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
            interfaces.add(anInterface);
            Collections.addAll(interfaces, additionalInterfaces);
        }

        /**
         * Firebase rejects a dependency on an interface the component itself provides; this stub
         * accepts it.
         */
        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> alwaysEager() {
            instantiation = 1;
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * A missing factory passes here; Firebase's build throws.
         */
        public Component<T> build() {
            return new Component<>(interfaces, dependencies, instantiation, factory);
        }
    }
}
