package com.raltatia.datacollection.crypto;

/**
 * Holds the API key to be parsed.
 */
public final class KeyHolder {
    /**
     * Read directly by ClientConfig.parseApiKey as the Base64 text to decrypt.
     */
    String apiKey;

    public KeyHolder(String str) {
        apiKey = str;
    }
}
