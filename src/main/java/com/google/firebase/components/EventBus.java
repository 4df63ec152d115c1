/*
 * Stores, per event class, the handlers subscribed to it and the executor each should run on, plus
 * a queue for events that are held back. Subscription and lookup are synchronized on the bus.
 * ComponentRuntime takes the same lock when it drains pendingEvents.
 */
package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Firebase event collection and publisher.
 */
class EventBus
        implements com.google.firebase.a.c,
        com.google.firebase.a.d {

    /**
     * The outer HashMap is guarded by the bus lock. The inner maps are concurrent, so the entry
     * sets handed out by getSubscribers can be iterated while handlers are being added.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>> subscribers =
            new HashMap<>();
    /**
     * Stays non-null until ComponentRuntime.initializeEager takes the queue and sets this field to
     * null.
     */
    Queue<com.google.firebase.a.a_2<?>> pendingEvents = new ArrayDeque<>();
    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    final synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> getSubscribers(
            com.google.firebase.a.a_2<?> event) {
        ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor> handlers =
                subscribers.get(event.a);
        // Returns a live view of the handler map rather than a snapshot; an event type with no
        // subscribers gives an empty set.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final synchronized <T> void a(
            Class<T> eventType, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
        com.google.android.gms.common.internal.s.a(eventType);
        com.google.android.gms.common.internal.s.a(handler);
        com.google.android.gms.common.internal.s.a(executor);
        if (!this.subscribers.containsKey(eventType)) {
            this.subscribers.put(eventType, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler twice for one type keeps a single entry, with the later
        // executor.
        this.subscribers.get(eventType).put((com.google.firebase.a.b_2<Object>) handler, executor);
    }

    @Override
    public final <T> void a(Class<T> eventType, com.google.firebase.a.b_2<? super T> handler) {
        // Falls back to the executor passed to the constructor.
        this.a(eventType, executor, handler);
    }
}
