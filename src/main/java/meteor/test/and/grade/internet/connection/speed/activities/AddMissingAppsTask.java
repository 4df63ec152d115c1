/*
 * Adds to the chooser screen each installed app that is not yet displayed, walking a snapshot of
 * the activity's installed apps and calling addAppItem for every one missing from displayedApps.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;

final class AddMissingAppsTask implements Runnable {

    final AppChooserActivity activity;

    AddMissingAppsTask(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Walking a copy keeps the loop on a fixed list even if the activity's installedApps
        // changes while items are being added.
        List<AppPerformanceStatus> installedApps = new ArrayList<>(activity.installedApps);

        for (AppPerformanceStatus app : installedApps) {
            if(!activity.displayedApps.contains(app)) {
                activity.addAppItem(app);
            }
        }

    }
}
