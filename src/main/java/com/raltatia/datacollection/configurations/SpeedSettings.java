package com.raltatia.datacollection.configurations;

import com.raltatia.datacollection.fields.JsonUtils;

import org.json.JSONObject;

/**
 * The speed test's figures from the remote config: pings and downloads for a manual and an
 * automatic test, the gap between pings in ms, the upload size in bytes and the test id.
 */
public final class SpeedSettings {
    private final JSONObject json;

    /**
     * Each getter reads the JSON on every call. A new config reaches callers only through the new
     * SpeedSettings that ConfigManager.apply makes.
     */
    SpeedSettings(JSONObject json) {
        this.json = json;
    }

    public int getManualPingCount() {
        return JsonUtils.getIntOrDefault(json, "manualPingCount");
    }

    public int getPingCount() {
        return JsonUtils.getIntOrDefault(json, "pingCount");
    }

    public int getManualDownloadCount() {
        return JsonUtils.getIntOrDefault(json, "manualDownloadCount");
    }

    public int getDownloadCount() {
        return JsonUtils.getIntOrDefault(json, "downloadCount");
    }

    public int getPingInterval() {
        return JsonUtils.getIntOrDefault(json, "pingInterval");
    }

    public int getUploadSize() {
        return JsonUtils.getIntOrDefault(json, "uploadSize");
    }

    public int getTestId() {
        return JsonUtils.getIntOrDefault(json, "testId");
    }
}
