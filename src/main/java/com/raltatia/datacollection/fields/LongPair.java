/*
 * Mutable pair of longs; only second is public.
 */
package com.raltatia.datacollection.fields;

public final class LongPair {
    long first;
    public long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
