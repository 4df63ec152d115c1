/*
 * Groups the nested PositionSource callback, whose getPosition() reports a playback position as a
 * long.
 */
package com.raltatia.datacollection.measurements.video;

public interface ProgressSource {

    interface PositionSource {
        long getPosition();
    }
}
