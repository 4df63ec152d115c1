/*
 * Plain result record for one video test. -1 marks numbers and codes not measured, and strings
 * start empty or at fixed defaults. getPlayDuration() derives the playing time from the total.
 */
package com.raltatia.datacollection.measurements.video;

public final class VideoResultInfo {
    String sourceUrl;
    long initialBufferTime = -1;
    long stallingRatio = -1;
    long pauseTime = -1;
    long bitrate = -1;
    long stallTime = -1;
    long seekTime = -1;
    String networkType = "";
    String networkName = "";
    String carrier = "";
    String connectionType = "UNKNOWN";
    private String tag = "";
    long timestamp = -1;
    boolean finished = false;
    String deviceModel = "";
    String manufacturer = "";
    /**
     * Starts at 0, so with nothing set getPlayDuration() returns 0. If totalTime stays 0 while
     * stallTime is 500, it returns -500.
     */
    long totalTime = 0;
    long startTimestamp = -1;
    String playerVersion = "";
    int initialCode = -1;
    int finalCode = -1;
    String testId = "";
    int videoCode = -1;
    int videoCodeProfile = -1;
    VideoFullInfo fullInfo = null;
    int resolution = 0;
    long duration = -1;
    boolean isError = false;
    String quality = "HD_720";

    /**
     * This subtracts pause, stall and initial buffer time from the total. For example,
     * 10000 - 1000 - 500 - 700 = 7800. A time still at -1 counts as 0.
     */
    public final long getPlayDuration() {
        return this.totalTime - Math.max(0, this.pauseTime) - Math.max(0, this.stallTime) - Math.max(0, this.initialBufferTime);
    }
}
