package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ComponentRuntimeTest {

    static final class Engine {
    }

    static final class Car {
        final Engine engine;

        Car(Engine engine) {
            this.engine = engine;
        }
    }

    @Test
    public void givesBothComponentsAndInitialisesTheEagerOne() {
        // Counts factory runs: zero before initializeEager, one after, and still one at the end,
        // so the eager Car is built exactly once.
        AtomicInteger carsBuilt = new AtomicInteger();
        Component<Car> car = Component.builder(Car.class)
                .add(Dependency.of(Engine.class))
                .alwaysEager()
                .factory(container -> {
                    carsBuilt.incrementAndGet();
                    return new Car(container.a(Engine.class));
                })
                .build();
        Engine engine = new Engine();
        // The dependent component comes first: the runtime orders them itself.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                car, Component.a(engine, Engine.class));

        // Building the runtime alone must not build the eager component.
        assertEquals(0, carsBuilt.get());
        runtime.initializeEager(false);
        assertEquals(1, carsBuilt.get());
        assertSame(engine, runtime.a(Engine.class));
        assertSame(engine, runtime.a(Car.class).engine);
        // Still one after the asserts above: the eager Car is reused, not made again.
        assertEquals(1, carsBuilt.get());
    }

    @Test
    public void missingRequiredDependencyThrows() {
        Component<Car> car = Component.builder(Car.class)
                .add(Dependency.of(Engine.class))
                .factory(container -> new Car(container.a(Engine.class)))
                .build();
        try {
            // The missing provider must be reported by the constructor, before any component is
            // asked for.
            new ComponentRuntime(Runnable::run, Collections.emptyList(), car);
            fail("a runtime without an Engine provider was built");
        } catch (DependencyException expected) {
            // The message has to name the missing type.
            assertTrue(expected.getMessage().contains("Engine"));
        }
    }

    @Test
    public void eventQueuedBeforeInitializeEagerReachesItsSubscriberAfterIt() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList());
        EventBus bus = runtime.a(EventBus.class);
        List<String> received = new ArrayList<>();
        runtime.a(com.google.firebase.a.d.class).a(String.class, event -> received.add(event.b));
        // Put straight into the bus's pending queue, as an event published before startup would
        // be.
        bus.pendingEvents.add(new com.google.firebase.a.a_2<>(String.class, "queued"));

        // While the event only sits in the queue, nothing is delivered. initializeEager must drain
        // it to the subscriber.
        assertTrue(received.isEmpty());
        runtime.initializeEager(false);
        assertEquals(Collections.singletonList("queued"), received);
    }
}
