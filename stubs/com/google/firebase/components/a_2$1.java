// Stand-in for Firebase's CycleDetector (firebase-components), under the obfuscated name that
// ComponentRuntime calls: orders components so that each comes after the providers of its
// dependencies, and rejects a cycle.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class a_2$1 {
    private a_2$1() {
    }

    static List<Component<?>> b(List<Component<?>> components) {
        Map<Class<?>, Component<?>> providers = new HashMap<>();
        for (Component<?> component : components) {
            for (Class<?> anInterface : component.a) {
                // The last component to provide an interface wins here; Firebase rejects two
                // components providing one interface.
                providers.put(anInterface, component);
            }
        }
        List<Component<?>> sorted = new ArrayList<>();
        Set<Component<?>> done = new HashSet<>();
        Set<Component<?>> visiting = new HashSet<>();
        for (Component<?> component : components) {
            visit(component, providers, done, visiting, sorted);
        }
        return sorted;
    }

    private static void visit(Component<?> component, Map<Class<?>, Component<?>> providers,
            Set<Component<?>> done, Set<Component<?>> visiting, List<Component<?>> sorted) {
        if (done.contains(component)) {
            return;
        }
        if (!visiting.add(component)) {
            throw new DependencyException("Dependency cycle detected at " + component);
        }
        for (Dependency dependency : component.b) {
            Component<?> provider = providers.get(dependency.anInterface);
            if (provider != null) {
                visit(provider, providers, done, visiting, sorted);
            }
        }
        visiting.remove(component);
        done.add(component);
        sorted.add(component);
    }
}
