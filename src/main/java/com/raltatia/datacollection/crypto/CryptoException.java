package com.raltatia.datacollection.crypto;

/**
 * Exception thrown when a cryptographic function throws a checked exception.
 */
public final class CryptoException extends Exception {

    /**
     * parseApiKey wraps every javax.crypto failure in this, with one fixed message.
     */
    public CryptoException(String message) {
        super(message);
    }
}
