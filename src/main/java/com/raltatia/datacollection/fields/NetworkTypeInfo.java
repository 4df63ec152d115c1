/*
 * Mutable network type and subtype; both are -1 when no network is active.
 */
package com.raltatia.datacollection.fields;

public final class NetworkTypeInfo {
    public int type;
    public int subtype;

    public NetworkTypeInfo(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
    }
}
