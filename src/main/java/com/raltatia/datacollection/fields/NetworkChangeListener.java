package com.raltatia.datacollection.fields;

/**
 * Notifies the callback when the network status changes.
 */
public interface NetworkChangeListener {

    /**
     * Called with the network type information when the network becomes available.
     */
    void onNetworkUp(NetworkTypeInfo networkTypeInfo);

    void onNetworkDown(NetworkTypeInfo networkTypeInfo);
}
