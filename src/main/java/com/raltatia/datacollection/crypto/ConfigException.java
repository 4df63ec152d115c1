/*
 * Checked exception for configuration errors, created with or without a message.
 */
package com.raltatia.datacollection.crypto;

public final class ConfigException extends Exception {
    public ConfigException() {
    }

    public ConfigException(String message) {
        super(message);
    }
}
