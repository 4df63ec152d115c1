package com.raltatia.datacollection.configurations;

import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.measurements.speed.MeasurementTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's remote configuration: the last one downloaded, kept in the SDK's preferences so that
 * it outlives the process. Before the first download every switch reads as off and every figure
 * as 0.
 */
public final class ConfigManager {
    /**
     * Preference key of the last config body taken into use.
     */
    static final String PREF_CONFIG_JSON = "config_json";

    /**
     * apply replaces each field whole, never in place; volatile makes the new object visible to
     * other threads.
     */
    public volatile SdkConfig config;
    public volatile SpeedSettings settings;
    private volatile JSONObject stages;

    /**
     * The constructor reads preferences, so they must be readable at the first getInstance call.
     * No stored config, or a corrupt one, gives an empty document.
     */
    private ConfigManager() {
        JSONObject stored;
        try {
            stored = new JSONObject(Prefs.getPreferences().getString(PREF_CONFIG_JSON, "{}"));
        } catch (JSONException e) {
            stored = new JSONObject();
        }
        apply(stored);
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static ConfigManager get() {
        return getInstance();
    }

    /**
     * Takes a downloaded config document into use.
     */
    final void apply(JSONObject json) {
        // A missing or non-object section becomes empty, so the getters never see null.
        config = new SdkConfig(optObject(json, "sdk"));
        settings = new SpeedSettings(optObject(json, "speed"));
        stages = optObject(json, "stages");
    }

    /**
     * The stages of a test of the given type, in the order they run.
     */
    public List<StageConfig> getStages(MeasurementTask.TestStageType testType) {
        List<StageConfig> list = new ArrayList<>();
        // A type with no entry gives an empty list; each call builds a new list.
        JSONArray array = stages.optJSONArray(testType.name());
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new StageConfig(array.optJSONObject(i)));
        }
        return list;
    }

    private static JSONObject optObject(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    private static final class InstanceHolder {
        static final ConfigManager INSTANCE = new ConfigManager();
    }
}
