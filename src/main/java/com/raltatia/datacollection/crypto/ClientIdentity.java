/*
 * Read-only access to the client's id, secret and hmac; ClientConfig implements it.
 */
package com.raltatia.datacollection.crypto;

public interface ClientIdentity {
    String getClientId();

    String getClientSecret();

    String getHmac();
}
