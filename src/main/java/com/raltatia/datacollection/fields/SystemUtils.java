package com.raltatia.datacollection.fields;

/**
 * The device's own state as the SDK keeps it.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    /** Set by Prefs.setDeviceShuttingDown while the device shuts down; nothing is sent then. */
    public static boolean isDeviceShuttingDown() {
        // Read from preferences on each call, so it holds across processes; false when never set.
        return Prefs.getPreferences().getBoolean("is_device_shutting_down", false);
    }
}
