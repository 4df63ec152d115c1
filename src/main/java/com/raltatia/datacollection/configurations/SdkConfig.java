package com.raltatia.datacollection.configurations;

import com.raltatia.datacollection.measurements.MeasurementTypes;

import org.json.JSONObject;

/**
 * The SDK's switches from the remote config: what is collected, how location is asked for, and the
 * video test that the rounds run, with its player's buffers. A missing value reads as off or 0.
 */
public final class SdkConfig implements LocationConfig {
    private final JSONObject json;
    private final JSONObject location;
    private final JSONObject video;

    /**
     * json is kept as passed; each getter reads it again on every call.
     */
    SdkConfig(JSONObject json) {
        this.json = json;
        // A missing or non-object "location" becomes empty, so its getters read 0.
        location = json.optJSONObject("location") != null ? json.optJSONObject("location") : new JSONObject();
        // Likewise for "video": its getters read 0, false or the stated default.
        video = json.optJSONObject("video") != null ? json.optJSONObject("video") : new JSONObject();
    }

    public int getId() {
        return json.optInt("id");
    }

    public boolean isDisabled() {
        return json.optBoolean("disabled");
    }

    public boolean isCoreEnabled() {
        return json.optBoolean("coreEnabled");
    }

    public boolean isSpeedCellEnabled() {
        return json.optBoolean("speedCellEnabled");
    }

    public boolean isSpeedWifiEnabled() {
        return json.optBoolean("speedWifiEnabled");
    }

    public boolean isOreoFeatureEnabled() {
        return json.optBoolean("oreoFeatureEnabled");
    }

    public boolean useFusedLocationProvider() {
        return json.optBoolean("useFusedLocationProvider");
    }

    public boolean isWifiScanEnabled() {
        return json.optBoolean("wifiScanEnabled");
    }

    public long getWifiScanInterval() {
        return json.optLong("wifiScanInterval");
    }

    /**
     * In ms, as LocationConfig names it; 0 when absent.
     */
    @Override
    public long getIntervalMillis() {
        return location.optLong("interval");
    }

    @Override
    public long getFastestIntervalMillis() {
        return location.optLong("fastestInterval");
    }

    @Override
    public long getExpirationMillis() {
        return location.optLong("expiration");
    }

    @Override
    public int getNumUpdates() {
        return location.optInt("numUpdates");
    }

    /**
     * The player's buffer sizes are in ms; each reads 0 when absent.
     */
    public int getMinBufferMs() {
        return video.optInt("minBufferMs");
    }

    public int getMaxBufferMs() {
        return video.optInt("maxBufferMs");
    }

    public int getBufferForPlaybackMs() {
        return video.optInt("bufferForPlaybackMs");
    }

    public int getBufferForPlaybackAfterRebufferMs() {
        return video.optInt("bufferForPlaybackAfterRebufferMs");
    }

    /** The address format of the video test's page, with one %s for the page id. */
    public String getVideoPageUrl() {
        return video.optString("pageUrl");
    }

    public String getVideoPageId() {
        return video.optString("pageId");
    }

    /** The video test that each collection round runs, named by its table, or null for none. */
    public MeasurementTypes.MeasurementType getVideoTest() {
        // Only types whose name ends in _VIDEOTEST count. The first one in enum order whose table
        // name equals "test" wins.
        for (MeasurementTypes.MeasurementType type : MeasurementTypes.MeasurementType.values()) {
            if (type.name().endsWith("_VIDEOTEST") && type.tableName.equals(video.optString("test"))) {
                return type;
            }
        }
        return null;
    }

    /** "SD" or "HD". */
    public String getVideoQuality() {
        // "SD" applies only when the key is absent; any other stored string is returned as is.
        return video.optString("quality", "SD");
    }

    public long getVideoPlayMillis() {
        return video.optLong("playMillis");
    }
}
