package com.raltatia.datacollection.measurements.results;

/**
 * A record whose rows hold a START and an END half, so their time is TIME_START.
 */
public interface TimedResultRecord extends ResultRecord {
}
