/*
 * Reads optional JSON fields, returning a fallback instead of throwing.
 */
package com.raltatia.datacollection.fields;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * Returns 0 when the key is absent or the value cannot be read as an int, for example a JSON
     * null. org.json converts numeric strings and truncates doubles.
     */
    public static int getIntOrDefault(JSONObject jsonObject, String key) {
        if (!jsonObject.has(key)) {
            return 0;
        }

        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Returns defaultValue when the key is absent or getString throws.
     */
    public static String getStringOrDefault(JSONObject jsonObject, String key,
                                            String defaultValue) {

        if (!jsonObject.has(key)) {
            return defaultValue;
        }

        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
