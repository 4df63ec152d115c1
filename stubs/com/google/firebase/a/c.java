// Stand-in for Firebase's Publisher (firebase-components), under the obfuscated name that the
// project's EventBus implements. That copy has no publish, so neither has this.
package com.google.firebase.a;

public interface c {
}
