// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics): its host app isn't on
// these machines. It hands out trackers and counts the activities it was told are running;
// nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private int startedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        startedActivities++;
    }

    public void reportActivityStop(Activity activity) {
        startedActivities--;
    }
}
