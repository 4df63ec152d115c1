package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

import meteor.test.and.grade.internet.connection.speed.util.Analytics;

/**
 * The app's process-wide state: the instance that static helpers use as their Context, and the
 * analytics objects that Analytics sends through.
 */
public final class Application extends android.app.Application {
    /**
     * Null until onCreate runs. Before then getAppContext throws and getContext returns null.
     */
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the analytics setup, so helpers called from here on can find the instance.
        instance = this;
        final GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        Analytics.INSTANCE.googleAnalytics = googleAnalytics;
        Analytics.INSTANCE.tracker = googleAnalytics.newTracker(getString(R.string.analytics_tracking_id));
    }
}
