package com.raltatia.datacollection.fields;

import android.content.Context;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;

/**
 * Readies the SDK in this process: its context, the export flag, the crash catcher and the stored
 * config. Each service calls it; a second call changes nothing.
 */
public final class SdkInitializer {
    private static boolean initialized;

    private SdkInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        Util.setContext(context);
        AppContext.autoExport = Prefs.getPreferences().getBoolean("autoExport", false);
        Util.initCrashCatcher(context);
        ConfigManager.getInstance();
        initialized = true;
    }
}
