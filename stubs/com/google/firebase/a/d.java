// Stand-in for Firebase's Subscriber (firebase-components), under the obfuscated name the
// project's copies use: a = subscribe.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {
    <T> void a(Class<T> eventType, Executor executor, b_2<? super T> handler);

    <T> void a(Class<T> eventType, b_2<? super T> handler);
}
