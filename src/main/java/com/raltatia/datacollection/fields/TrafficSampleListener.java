/*
 * Receives each sample from TrafficStatsMonitor as download and upload bytes counted since
 * monitoring began.
 */
package com.raltatia.datacollection.fields;

public interface TrafficSampleListener {
    void onSample(LongPair traffic);
}
