/*
 * Holds, in a package-visible field, the AppPreferences instance passed to the agreement
 * presenter's constructor.
 */
package meteor.test.and.grade.internet.connection.speed.agreement;

import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;

final class SettingsHolder {
    AppPreferences settings;

    SettingsHolder(AppPreferences appSettings) {
        settings = appSettings;
    }
}
