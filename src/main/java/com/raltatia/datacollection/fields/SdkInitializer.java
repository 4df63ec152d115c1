package com.raltatia.datacollection.fields;

import android.content.Context;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;

/**
 * Readies the SDK in this process: its context, the export flag, the crash catcher and the stored
 * config. Each service calls it; a second call for the same application changes nothing.
 */
public final class SdkInitializer {
    private static Context initializedFor;

    private SdkInitializer() {
    }

    /**
     * synchronized, so two services starting together run the steps only once.
     */
    public static synchronized void initialize(Context context) {
        // Compared by identity with the application context, so any context of the same
        // application matches.
        if (context.getApplicationContext() == initializedFor) {
            return;
        }
        Util.setContext(context);
        AppContext.autoExport = Prefs.getPreferences().getBoolean("autoExport", false);
        Util.initCrashCatcher(context);
        ConfigManager.getInstance();
        // Recorded last: if a step throws, nothing is recorded and the next call tries again.
        initializedFor = context.getApplicationContext();
    }
}
