// Stand-in for Firebase's DependencyException (firebase-components).
package com.google.firebase.components;

public class DependencyException extends RuntimeException {
    public DependencyException(String message) {
        super(message);
    }
}
