package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

/**
 * Where a video test's media is: one URL, or a video and an audio URL played together.
 */
public abstract class MediaSource {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Whether a media URL was found. */
    public boolean isValid() {
        // A null URL and an empty URL both count as no URL.
        return !TextUtils.isEmpty(url);
    }

    public abstract boolean isDual();
}
