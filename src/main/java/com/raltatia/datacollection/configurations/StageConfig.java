package com.raltatia.datacollection.configurations;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One stage of a speed test (LATENCY, DOWNLOAD or UPLOAD) and the servers it runs against.
 */
public final class StageConfig {
    public final String stage;
    public final List<ServerConfig> servers;

    StageConfig(JSONObject json) {
        stage = json.optString("stage", "");
        List<ServerConfig> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("servers");
        // Servers keep the order of the config's array; no array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new ServerConfig(array.optJSONObject(i)));
        }
        // The list is read-only, so callers cannot change a stage's servers.
        servers = Collections.unmodifiableList(list);
    }
}
