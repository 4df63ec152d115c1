// Stand-in for Firebase's ComponentFactory (firebase-components): builds a component's instance
// from the container that it may ask for its dependencies.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(i container);
}
