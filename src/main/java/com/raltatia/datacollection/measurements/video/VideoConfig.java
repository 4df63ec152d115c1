package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.configurations.SdkConfig;

/**
 * What a video test plays: the page id and the page address format (one %s for the id), the
 * quality to look for ("SD" or "HD") and how long to play, in ms.
 */
public final class VideoConfig {
    public final String pageId;
    public final String urlFormat;
    public final String quality;
    /**
     * Also the test's timeout and the end timer's delay; the timeout casts it to int.
     */
    public final long playMillis;

    public VideoConfig(String pageId, String urlFormat, String quality, long playMillis) {
        this.pageId = pageId;
        this.urlFormat = urlFormat;
        this.quality = quality;
        this.playMillis = playMillis;
    }

    /** The page that the SDK's config names. */
    public static VideoConfig from(SdkConfig config, String quality, long playMillis) {
        // Page id and format come from the SDK config; the caller picks the quality and the play
        // time.
        return new VideoConfig(config.getVideoPageId(), config.getVideoPageUrl(), quality, playMillis);
    }
}
