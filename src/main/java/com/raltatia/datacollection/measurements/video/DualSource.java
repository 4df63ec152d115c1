package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

/**
 * A video URL and a second URL, played together as one merged source.
 */
public final class DualSource extends MediaSource {
    public String secondUrl;

    @Override
    public boolean isValid() {
        // Both URLs must be set; an empty second URL makes the whole source invalid.
        return super.isValid() && !TextUtils.isEmpty(secondUrl);
    }

    @Override
    public boolean isDual() {
        return true;
    }
}
