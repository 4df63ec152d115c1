package com.raltatia.datacollection.crypto;

/**
 * Empty class, instantiated while the API key is parsed.
 */
public final class Placeholder {
}
