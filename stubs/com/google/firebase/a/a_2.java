// Stand-in for Firebase's Event (firebase-components), under the obfuscated name the project's
// copies use: a = the event's type, b = its payload.
package com.google.firebase.a;

public final class a_2<T> {
    public final Class<T> a;
    public final T b;

    public a_2(Class<T> type, T payload) {
        this.a = type;
        this.b = payload;
    }
}
