/*
 * Forwards signal-strength updates from each TelephonyManager that PhoneStateMonitor registers to
 * SignalMeasurement, tagged with the manager they came from. It also tells SignalMeasurement when
 * a manager's listener is dropped. SingletonHolder creates the one shared instance on first
 * access, and that construction starts the handler thread.
 */
package com.raltatia.datacollection.measurements.monitors;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.cellinfo.SignalMeasurement;

public final class SignalStrengthMonitor extends PhoneStateMonitor {

    public static final class SingletonHolder {
        private static final SignalStrengthMonitor instance = new SignalStrengthMonitor();

        public static SignalStrengthMonitor getInstance() {
            return instance;
        }
    }

    @Override
    final PhoneStateListener createListener(final TelephonyManager manager) {
        // Each manager gets its own listener, so the callback can pass that manager along; start()
        // keeps the listener in the listeners map for stop().
        return new PhoneStateListener() {
            @Override
            public final void onSignalStrengthsChanged(SignalStrength signalStrength) {

                SignalMeasurement.onSignalStrengthsChanged(signalStrength, manager);
            }
        };
    }

    @Override
    final void removeListener(TelephonyManager manager) {
        // stop() calls this after unregistering the listener, to tell SignalMeasurement that this
        // manager no longer reports.
        SignalMeasurement.onListenerRemoved(manager);
    }

    /**
     * Values from {@link PhoneStateListener#LISTEN_SIGNAL_STRENGTHS}
     */
    @Override
    final int getListenEvents() {
        return 256;
    }

    @Override
    final String getThreadName() {
        return "SignalStrengthMonitor";
    }
}
