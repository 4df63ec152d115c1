// Stand-in for Firebase's RestrictedComponentContainer (firebase-components), under the obfuscated
// name that ComponentRuntime uses: a component's factory may only ask for what it declared.
package com.google.firebase.components;

final class s extends i {
    private final Component<?> component;
    private final i delegate;

    s(Component<?> component, i delegate) {
        this.component = component;
        this.delegate = delegate;
    }

    @Override
    public <T> com.google.firebase.b.a_2<T> b(Class<T> anInterface) {
        for (Dependency dependency : component.b) {
            if (dependency.anInterface == anInterface) {
                return delegate.b(anInterface);
            }
        }
        throw new IllegalArgumentException(
                String.format("Attempting to request an undeclared dependency %s.", anInterface));
    }
}
