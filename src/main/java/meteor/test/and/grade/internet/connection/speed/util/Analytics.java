/*
 * Holds one Google Analytics Tracker as a singleton. Callers assign tracker, then trackEvent and
 * trackScreen send hits through it; while tracker is null both calls do nothing.
 */
package meteor.test.and.grade.internet.connection.speed.util;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public enum Analytics {
    INSTANCE;

    public Tracker tracker;
    public GoogleAnalytics googleAnalytics;

    public final void trackEvent(String category, String action, String label, long value) {
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build()
        );
    }

    public final void trackScreen(String name) {
        if (tracker == null) {
            return;
        }

        // "&cd" is the screen name field; it is set on the tracker, so this hit and later hits
        // carry it.
        tracker.set("&cd", name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
