package com.raltatia.datacollection.configurations;

import org.json.JSONObject;

/**
 * One test server of a speed-test stage.
 */
public final class ServerConfig {
    public final String name;
    public final String url;
    /** Upload servers only: whether the body is streamed in chunks. */
    public final boolean chunked;

    /**
     * A missing name or url reads as empty, never null; chunked defaults to false.
     */
    ServerConfig(JSONObject json) {
        name = json.optString("name", "");
        url = json.optString("url", "");
        chunked = json.optBoolean("chunked", false);
    }
}
