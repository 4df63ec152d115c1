// Stand-in for Firebase's inject Provider, under the obfuscated name ComponentRuntime returns.
package com.google.firebase.b;

public interface a_2<T> {
    T get();
}
