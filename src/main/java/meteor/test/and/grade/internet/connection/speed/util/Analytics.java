package meteor.test.and.grade.internet.connection.speed.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Single shared instance. Every send is silently dropped while tracker is null.
 */
public enum Analytics {
    INSTANCE;

    public Tracker tracker;
    public com.google.android.gms.analytics.d defaultTracker;

    public final void sendEvent(String category, String action, String label, long value) {
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .a(category)
                .b(action)
                .c(label)
                .a(value)
                .a()
        );
    }

    public final void sendScreenName(String name) {
        if (tracker == null) {
            return;
        }

        // The screen name is set on the tracker, so it stays attached to later hits as well.
        tracker.set("&cd", name);
        tracker.send(new HitBuilders.ScreenViewBuilder().a());
    }
}
