// Stand-in for Google Analytics' Tracker (play-services-analytics): keeps every hit it is sent,
// with the values set on it merged in, so a test can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        hits.add(hit);
    }
}
