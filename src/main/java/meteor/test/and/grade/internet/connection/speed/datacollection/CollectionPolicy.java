/*
 * Decides whether the data-collection consent step is settled: isResolved is false on first launch
 * and otherwise needs both AppPreferences.isUpdateHackDone and hasUserAgreedToCollectData to be
 * true.
 */
package meteor.test.and.grade.internet.connection.speed.datacollection;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;

public final class CollectionPolicy {
    public AppPreferences settings;

    CollectionPolicy(AppPreferences settings) {
        this.settings = settings;
    }

    public static boolean isResolved() {
        if (AppPreferences.isFirstTimeLaunch()) {
            return false;
        } else {
            return AppPreferences.isUpdateHackDone() && AppPreferences.hasUserAgreedToCollectData();
        }
    }
}
