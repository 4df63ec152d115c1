/*
 * Collects components from the registrars plus any extra ones, and registers each one under every
 * interface it declares. The constructor throws if any required dependency has no provider. It
 * adds a component for its own EventBus first, under that class and two event interfaces. Lookups
 * go through b, which returns the provider for an interface, or null if none is registered.
 * initializeEager then creates the eager components and drains the bus's queued events, leaving
 * pendingEvents null.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runtime that registers all components and makes sure their dependencies are resolved.
 */
public final class ComponentRuntime extends i {
    /**
     * Keyed by interface. A component listed under several interfaces puts one shared provider
     * object under each of those keys, and a later component for the same interface replaces the
     * earlier entry.
     */
    private final Map<Class<?>, q<?>> providers = new HashMap<>();
    private final EventBus eventBus;
    private final List<Component<?>> components;

    public ComponentRuntime(
            Executor defaultEventExecutor,
            Iterable<ComponentRegistrar> componentRegistrars,
            Component<?>... additionalComponents) {
        eventBus = new EventBus(defaultEventExecutor);
        List<Component<?>> components = new ArrayList<>();
        // Added first, so the bus can serve as a dependency of every component that follows.
        components.add(
                Component.a(eventBus, EventBus.class,
                        com.google.firebase.a.d.class,
                        com.google.firebase.a.c.class));
        for (ComponentRegistrar registrar : componentRegistrars) {
            components.addAll(registrar.getComponents());
        }
        // Extra components go after the registrar ones, and this order matters: registerComponent
        // lets a later component for an interface overwrite an earlier one.
        Collections.addAll(components, additionalComponents);
        // The processed list is wrapped read-only, so initializeEager and checkDependencies both
        // iterate the same fixed set.
        this.components = Collections.unmodifiableList(a_2$1.b(components));

        for (Component<?> component : this.components) {
            registerComponent(component);
        }

        // Runs only after every component is registered, because a dependency may point at a
        // component later in the list. A missing required one makes the constructor throw
        // DependencyException.
        checkDependencies();
    }


    /**
     * Returns the provider registered for the given interface, or null if there is none.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final <T> com.google.firebase.b.a_2<T> b(Class<T> anInterface) {
        com.google.android.gms.common.internal.s.a(anInterface, "Null interface requested.");
        return (com.google.firebase.b.a_2<T>) providers.get(anInterface);
    }

    /**
     * Initializes all eager components and publishes the events queued so far.
     */
    @SuppressWarnings("unchecked")
    public final void initializeEager(boolean includeConditionalEager) {
        for (Component<?> component : this.components) {
            if (component.c == 1 || (component.c == 2 && includeConditionalEager)) {
                // Instantiate all eager components
                super.a(component.a.iterator().next());
            }
        }

        // Take the queued events; from now on events are no longer queued
        EventBus bus = eventBus;
        Queue<com.google.firebase.a.a_2<?>> pending;
        // The queue is taken and cleared under the bus lock, so nothing is added to it during the
        // swap; delivery then happens outside the lock.
        synchronized (bus) {
            if (bus.pendingEvents != null) {
                pending = bus.pendingEvents;
                bus.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            for (com.google.firebase.a.a_2 event : pending) {
                com.google.android.gms.common.internal.s.a(event);
                synchronized (bus) {
                    // Rechecked under the lock for each event: if pendingEvents is non-null again
                    // at this point, the event goes back on that queue instead of being delivered.
                    if (bus.pendingEvents != null) {
                        bus.pendingEvents.add(event);
                        continue;
                    }
                }
                // Each subscriber gets the event on its own executor, so delivery may be
                // asynchronous, with no fixed order across subscribers.
                for (Map.Entry<com.google.firebase.a.b_2<Object>, Executor> entry : bus.getSubscribers(event)) {
                    entry.getValue().execute(() -> entry.getKey().a(event));
                }
            }
        }
    }

    /**
     * Builds one q per component and puts that same object under each interface the component
     * lists, so any of those interfaces resolves to one shared provider.
     */
    private <T> void registerComponent(Component<T> component) {
        q provider =
                new q<>(component.d, new s(component, this));
        for (Class<? super T> iface : component.a) {
            this.providers.put(iface, provider);
        }
    }

    private void checkDependencies() {
        // Validate dependencies.
        for (Component<?> component : this.components) {
            for (Dependency dependency : component.b) {
                // Only dependencies with required == 1 are checked; Dependency.of always sets that
                // value.
                if (dependency.required == 1
                        && !this.providers.containsKey(dependency.anInterface)) {
                    throw new DependencyException(
                            String.format(
                                    "Unsatisfied dependency for component %s: %s",
                                    component, dependency.anInterface));
                }
            }
        }
    }

}
