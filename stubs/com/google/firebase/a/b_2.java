// Stand-in for Firebase's EventHandler (firebase-components), under the obfuscated name the
// project's copies use: a = handle.
package com.google.firebase.a;

public interface b_2<T> {
    void a(a_2<T> event);
}
