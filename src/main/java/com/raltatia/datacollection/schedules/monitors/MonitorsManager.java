package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.measurements.monitors.ServiceStateMonitor;
import com.raltatia.datacollection.measurements.monitors.SignalStrengthMonitor;

/**
 * Runs the phone-state monitors (signal strength and service state) while collection runs.
 */
public final class MonitorsManager {
    /**
     * Guarded by the class lock through the synchronized methods.
     */
    private static boolean initialised;

    private MonitorsManager() {
    }

    public static synchronized void initialise() {
        // Only the first call refreshes. After that, a change of run speed needs an explicit
        // refresh().
        if (!initialised) {
            initialised = true;
            refresh();
        }
    }

    /** Starts the monitors while collection runs and stops them once it has stopped. */
    public static synchronized void refresh() {
        // Any positive run speed starts both monitors, and 0 or below stops them.
        if (Prefs.getRunSpeed() > 0) {
            SignalStrengthMonitor.SingletonHolder.getInstance().start();
            ServiceStateMonitor.SingletonHolder.getInstance().start();
        } else {
            SignalStrengthMonitor.SingletonHolder.getInstance().stop();
            ServiceStateMonitor.SingletonHolder.getInstance().stop();
        }
    }
}
