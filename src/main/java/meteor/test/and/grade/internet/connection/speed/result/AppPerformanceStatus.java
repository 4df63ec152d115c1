/*
 * Pairs an AppConfig with its place in AppChoiceCache, looked up by app name once at construction;
 * databaseId stays -1 when the name is not cached.
 */
package meteor.test.and.grade.internet.connection.speed.result;

import android.content.Context;

import meteor.test.and.grade.internet.connection.speed.database.AppChoiceCache;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;

public final class AppPerformanceStatus {
    public int databaseId = -1;
    public AppConfig app;
    public boolean inDatabase;

    public AppPerformanceStatus(AppConfig app) {
        this.app = app;
        inDatabase = AppChoiceCache.contains(this.app.name);
        if (inDatabase) {
            databaseId = AppChoiceCache.getOrder(this.app.name);
        }
    }

    /**
     * Delegates to the app's drawable lookup by icon name.
     */
    public final int getIconResId(Context context) {
        return app.getIconResId(context);
    }
}
