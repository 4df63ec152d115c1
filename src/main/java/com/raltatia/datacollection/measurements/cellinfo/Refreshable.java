package com.raltatia.datacollection.measurements.cellinfo;

/**
 * Implemented by anything whose cached state can be re-read on demand.
 */
public interface Refreshable {
    void refresh();
}
