package com.raltatia.datacollection.measurements.video;

/**
 * One URL that holds both the video and the sound.
 */
public final class SingleSource extends MediaSource {
    @Override
    public boolean isDual() {
        return false;
    }
}
