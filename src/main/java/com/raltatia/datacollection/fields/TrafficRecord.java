/*
 * Pairs a cumulative download/upload byte snapshot with a time value; Util.toJson serialises it.
 */
package com.raltatia.datacollection.fields;

public final class TrafficRecord {
    LongPair snapshot;
    long time;

    public TrafficRecord(LongPair snapshot, long time) {
        this.snapshot = snapshot;
        this.time = time;
    }
}
