package com.raltatia.datacollection.measurements.video;

import android.content.ContentValues;

import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * The row of one video test: what was played, how long it took to start, its stalls, pauses and
 * seeks, and the network it ran on. -1 marks a value that was not measured.
 */
public final class VideoStats implements ContentValuesSource {
    String mediaUrl;
    /**
     * Fields left at -1 are stored as -1, meaning not measured.
     */
    long timestamp = -1;
    long initialBufferTime = -1;
    long stallingRatio = -1;
    String networkType;
    String networkName;
    String carrier;
    boolean finished;
    long bitrate = -1;
    long pauseTime = -1;
    long seekTime = -1;
    long stallTime = -1;
    String connectionType;
    String sourceUrl;
    String deviceModel;
    String manufacturer;
    /**
     * Unlike the -1 fields, this one and resolution default to 0, and finished and isError default
     * to false.
     */
    long totalTime;
    long startTimestamp = -1;
    String playerVersion;
    int initialCode = -1;
    int finalCode = -1;
    String testId;
    int videoCode = -1;
    int videoCodeProfile = -1;
    double fullInitialBufferTime = -1;
    double fullStallingRatio = -1;
    double fullPlayDuration = -1;
    int fullResolution = -1;
    int fullVideoCode = -1;
    int fullVideoCodeProfile = -1;
    int resolution;
    long duration = -1;
    boolean isError;
    String quality;

    /**
     * Writes every field under its fixed VIDEO_ column name into the given values and returns that
     * same object.
     */
    @Override
    public ContentValues toContentValues(ContentValues values) {
        DbUtils.putValue(values, "VIDEO_MEDIA_URL", mediaUrl);
        DbUtils.putValue(values, "VIDEO_SOURCE_URL", sourceUrl);
        DbUtils.putValue(values, "VIDEO_TIMESTAMP", timestamp);
        DbUtils.putValue(values, "VIDEO_START_TIMESTAMP", startTimestamp);
        DbUtils.putValue(values, "VIDEO_INITIAL_BUFFER_TIME", initialBufferTime);
        DbUtils.putValue(values, "VIDEO_STALLING_RATIO", stallingRatio);
        DbUtils.putValue(values, "VIDEO_STALL_TIME", stallTime);
        DbUtils.putValue(values, "VIDEO_PAUSE_TIME", pauseTime);
        DbUtils.putValue(values, "VIDEO_SEEK_TIME", seekTime);
        DbUtils.putValue(values, "VIDEO_TOTAL_TIME", totalTime);
        DbUtils.putValue(values, "VIDEO_DURATION", duration);
        DbUtils.putValue(values, "VIDEO_BITRATE", bitrate);
        DbUtils.putValue(values, "VIDEO_RESOLUTION", resolution);
        DbUtils.putValue(values, "VIDEO_QUALITY", quality);
        DbUtils.putValue(values, "VIDEO_FINISHED", finished);
        DbUtils.putValue(values, "VIDEO_IS_ERROR", isError);
        DbUtils.putValue(values, "VIDEO_INITIAL_CODE", initialCode);
        DbUtils.putValue(values, "VIDEO_FINAL_CODE", finalCode);
        DbUtils.putValue(values, "VIDEO_CODE", videoCode);
        DbUtils.putValue(values, "VIDEO_CODE_PROFILE", videoCodeProfile);
        DbUtils.putValue(values, "VIDEO_FULL_INITIAL_BUFFER_TIME", fullInitialBufferTime);
        DbUtils.putValue(values, "VIDEO_FULL_STALLING_RATIO", fullStallingRatio);
        DbUtils.putValue(values, "VIDEO_FULL_PLAY_DURATION", fullPlayDuration);
        DbUtils.putValue(values, "VIDEO_FULL_RESOLUTION", fullResolution);
        DbUtils.putValue(values, "VIDEO_FULL_CODE", fullVideoCode);
        DbUtils.putValue(values, "VIDEO_FULL_CODE_PROFILE", fullVideoCodeProfile);
        DbUtils.putValue(values, "VIDEO_NETWORK_TYPE", networkType);
        DbUtils.putValue(values, "VIDEO_NETWORK_NAME", networkName);
        DbUtils.putValue(values, "VIDEO_CARRIER", carrier);
        DbUtils.putValue(values, "VIDEO_CONNECTION_TYPE", connectionType);
        DbUtils.putValue(values, "VIDEO_DEVICE_MODEL", deviceModel);
        DbUtils.putValue(values, "VIDEO_MANUFACTURER", manufacturer);
        DbUtils.putValue(values, "VIDEO_PLAYER_VERSION", playerVersion);
        DbUtils.putValue(values, "VIDEO_TEST_ID", testId);
        return values;
    }

    @Override
    public ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }
}
